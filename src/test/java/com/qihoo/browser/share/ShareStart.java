/*
 * Launches ShareActivity once as a manual run and prints every effect it can observe, rather than
 * asserting on them. start builds a FakeHost, sets the theme, opens the activity from
 * host.startIntent and lets the main looper run. It then clicks each requested id through
 * clickInFront and saves a screenshot after each click. Afterwards it empties the recorders one by
 * one: the started activities, the clipboard, the last toast, WXAPIFactory.SENT, Tencent.SHARED,
 * the listener calls and AnalyticsProvider.ROWS. screenshot always draws at a fixed 720x1280 pixel
 * size, so every saved image has the same dimensions.
 */
package com.qihoo.browser.share;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import net.qihoo.dc.analytics.AnalyticsProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the plug-in the way the host does: ShareActivity opens with the share data given as
 * system properties (share.title, share.url, share.summary, share.image, share.type, share.night,
 * share.cut to offer the screenshot entry, and share.click, the ids of targets to click in turn,
 * separated by commas), then prints what came out; it saves the screen to target/share-sheet.png,
 * and after each click to target/share-after-<id>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareStart {
    @Test
    public void start() throws Exception {
        FakeHost host = new FakeHost();
        // The share apps are installed before the activity is built, so the activity sees them
        // from the time it is created.
        host.installShareApps();
        // Boolean.getBoolean is true only when the property is the string "true" in any case, so
        // an absent share.night gives mode 0. The mode is set before the activity exists.
        sharex.HostDelegate.getInstance().setThemeMode(Boolean.getBoolean("share.night") ? 1 : 0, null);
        // An absent property falls back to its default. The image defaults to no path, and the
        // type defaults to 8, the value the tests use for link shares.
        Intent intent = host.startIntent(System.getProperty("share.title", "Sharing from the browser"),
                System.getProperty("share.url", "http://news.example/story?from=home"),
                System.getProperty("share.summary", "A page worth reading"),
                System.getProperty("share.image", ""),
                Integer.parseInt(System.getProperty("share.type", "8")));
        intent.putExtra("supportCut", Boolean.getBoolean("share.cut"));
        // setup() runs the activity through create, start, resume and visible before the first
        // idle.
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        ShareActivity activity = controller.get();
        // Advances the main looper's clock by 500 ms, so tasks posted during start-up with delays
        // up to that long run before the first screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        File png = new File("target/share-sheet.png");
        screenshot(activity.getWindow().getDecorView(), png);
        System.out.println("== share sheet shown: " + png.getPath());

        String click = System.getProperty("share.click", "");
        // An empty share.click gives no clicks; "a, b" gives the two ids "a" and "b" after
        // trimming.
        for (String id : click.isEmpty() ? new String[0] : click.split(",")) {
            // A name that is not a resource id resolves to 0, and clickInFront then throws unless
            // some view carries that id.
            clickInFront(activity, activity.getResources().getIdentifier(id.trim(), "id", activity.getPackageName()));
            // Twenty rounds give 2 s of main-looper time plus about 0.4 s of real time for
            // background threads to post their results.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            File after = new File("target/share-after-" + id.trim() + ".png");
            screenshot(activity.getWindow().getDecorView(), after);
            System.out.println("== clicked " + id.trim() + ", screen saved: " + after.getPath());
        }
        // Each call removes one recorded start, so every started intent is printed once and the
        // loop ends at null.
        for (Intent started; (started = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + started + " " + started.getExtras());
        }
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip()) {
            System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // A request whose mediaObject is null prints only its scene, transaction, title and
        // description.
        WXAPIFactory.SENT.forEach(req -> System.out.println("WeChat request: scene " + req.scene + ", " + req.transaction + ", " + req.message.title + " / " + req.message.description
                + (req.message.mediaObject == null ? "" : ", " + req.message.mediaObject.getClass().getSimpleName())));
        Tencent.SHARED.forEach(bundle -> System.out.println("QQ request: " + bundle));
        host.listenerCalls.forEach(call -> System.out.println("ShareListener." + call));
        // Waits at most 100 × 20 ms = 2 s for an analytics row, only when something was clicked,
        // and stops at the first row.
        for (int i = 0; i < 100 && !click.isEmpty() && AnalyticsProvider.ROWS.isEmpty(); i++) {
            Thread.sleep(20);
        }
        AnalyticsProvider.ROWS.forEach(row -> System.out.println("analytics row: " + row));
        System.out.println("activity finishing: " + activity.isFinishing());
    }

    /** Clicks the view with this id in the front-most dialog over the activity that has one. */
    static void clickInFront(ShareActivity activity, int id) {
        // Dialogs over the activity are added as children of the content frame, so the last child
        // is the front-most one and is searched first.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            View target = content.getChildAt(i).findViewById(id);
            if (target != null) {
                target.performClick();
                return;
            }
        }
        throw new IllegalArgumentException("no view with id " + id + " on the screen");
    }

    static void screenshot(View root, File file) throws Exception {
        // 720x1280 pixels matches the configured 360x640 dp screen at xhdpi, which is 2 pixels per
        // dp.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Creates target/ when it does not exist yet, so the write below does not fail on a fresh
        // checkout.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
