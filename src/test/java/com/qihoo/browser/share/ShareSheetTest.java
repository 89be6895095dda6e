/*
 * Robolectric tests that drive ShareActivity's share sheet end to end. Each test starts the
 * activity with FakeHost's launch Intent, advances the paused main looper so the sheet settles,
 * then clicks targets and checks started Intents, the clipboard, toasts, listener records and
 * analytics rows. setUp gives each test a fresh host and clears the static session and dialog
 * state that would otherwise carry over between tests in one JVM. Main-thread time only moves when
 * idle is called, so animation ends and delayed posts need explicit idling.
 */
package com.qihoo.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import net.qihoo.dc.analytics.AnalyticsProvider;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import sharex.HostDelegate;
import sharex.PosterRedDotPrefs;
import sharex.ShareInfo;
import sharex.SharePopup;
import sharex.ShareSession;
import sharex.SlideUpDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {
    private FakeHost host;

    @Before
    public void setUp() {
        // The host comes first because its constructor resets the process-wide holders the
        // activity reads.
        host = new FakeHost();
        // These static flags and registries outlive a single test, so each is reset here.
        ShareSession.keepOpen = false;
        SlideUpDialog.shownTags.clear();
        SlideUpDialog.dialogStacks.clear();
        // Back to mode 0 so the night-mode change in another test does not leak into this one.
        HostDelegate.getInstance().setThemeMode(0, null);
    }

    private ActivityController<ShareActivity> start(String url, int type) {
        ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
                host.startIntent("Title", url, "Summary", "", type)).setup();
        // setup runs create, start and resume; 400 ms of looper time then runs the sheet's posted
        // work and show animation.
        idle(400);
        return controller;
    }

    private static void idle(long ms) {
        // Moves the main looper's clock forward, running each task that falls due within that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static View target(ShareActivity activity, int id) {
        // Targets are looked up inside the popup, not from the activity root.
        return activity.popup.findViewById(id);
    }

    private Intent nextStarted() {
        // Takes the oldest start the application recorded, or null once none remain.
        return shadowOf(host.app).getNextStartedActivity();
    }

    @Test
    public void theSheetShowsForTheShareDataAndDismissingFinishesTheActivity() {
        ShareActivity activity = start("http://news.example/a", 8).get();
        // The sheet is attached straight to the activity's content frame.
        assertSame(activity.popup.getParent(), activity.findViewById(android.R.id.content));
        assertEquals("Title", activity.popup.shareInfo.title);
        activity.popup.dismiss();
        // 300 ms lets the exit run, after which the popup is detached and the activity finishing.
        idle(300);
        assertNull(activity.popup.getParent());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyInstalledAllowedAndUnlistedTargetsShowInTheHostsTheme() {
        // No share apps are installed yet, so the app targets are hidden while copy link and
        // poster, which need no app, still show.
        ShareActivity bare = start("http://news.example/a", 8).get();
        assertEquals(View.GONE, target(bare, R.id.share_weixin).getVisibility());
        assertEquals(View.GONE, target(bare, R.id.share_whatsapp).getVisibility());
        assertEquals(View.GONE, target(bare, R.id.share_message).getVisibility());
        assertEquals(View.VISIBLE, target(bare, R.id.share_copy_link).getVisibility());
        assertEquals(View.VISIBLE, target(bare, R.id.share_poster).getVisibility());

        host.installShareApps();
        // Mode 1 turns on night mode, checked below through the weixin label's text colour.
        HostDelegate.getInstance().setThemeMode(1, null);
        // setUp does not reset showWhatsapp, so finally restores it for later tests.
        ShareSession.showWhatsapp = false;
        try {
            // Type 16 hides the poster target, which type 8 showed.
            ShareActivity full = start("http://news.example/a", 16).get();
            assertEquals(View.VISIBLE, target(full, R.id.share_weixin).getVisibility());
            assertEquals(View.VISIBLE, target(full, R.id.share_message).getVisibility());
            assertEquals(View.GONE, target(full, R.id.share_whatsapp).getVisibility());
            assertEquals(View.GONE, target(full, R.id.share_poster).getVisibility());
            assertEquals(full.getResources().getColor(R.color.g2_n), ((TextView) target(full, R.id.share_weixin)).getCurrentTextColor());
            // Blacklisting the WeChat package hides both share_weixin and share_pengyouquan.
            full.popup.setBlackList(Collections.singletonList("com.tencent.mm"));
            full.popup.applyBlackList();
            assertEquals(View.GONE, target(full, R.id.share_weixin).getVisibility());
            assertEquals(View.GONE, target(full, R.id.share_pengyouquan).getVisibility());
        } finally {
            ShareSession.showWhatsapp = true;
        }
    }

    @Test
    public void whatsAppGetsTheShareIntentAndTheHostHearsTheResult() {
        ShareActivity missing = start("http://news.example/a", 8).get();
        // Called directly with no app installed, the share only shows the not-installed toast.
        SharePopup.shareToWhatsApp(missing, missing.popup.shareInfo, missing.getIntent(), null);
        assertEquals(missing.getString(R.string.no_install_app), ShadowToast.getTextOfLatestToast());

        host.installShareApps();
        ShareActivity activity = start("http://news.example/a?from=home", 8).get();
        target(activity, R.id.share_whatsapp).performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        // The link's from=home value is replaced with from=whatsapp in the shared text.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://news.example/a?from=whatsapp"));
        assertTrue(host.listenerCalls.toString(), host.listenerCalls.contains("onResult(100, 6, whatsApp, null)"));
    }

    @Test
    public void theMessageAppGetsASendIntentWithTheSmsBody() {
        host.installShareApps();
        ShareActivity activity = start("http://news.example/a?from=home", 8).get();
        target(activity, R.id.share_message).performClick();
        Intent sent = nextStarted();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.android.mms", sent.getComponent().getPackageName());
        // The body joins title and tagged link with ##, and the Intent is ACTION_SEND typed
        // text/plain although the app registered only ACTION_SENDTO.
        assertEquals("Title##http://news.example/a?from=mms", sent.getStringExtra("sms_body"));
        assertEquals("text/plain", sent.getType());
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
    }

    @Test
    public void copyLinkPutsTheTagOnTheClipboard() {
        ShareActivity activity = start("http://news.example/a?from=home", 8).get();
        target(activity, R.id.share_copy_link).performClick();
        // Copy link rewrites from=home to from=copy_link before copying and confirms with a toast.
        assertEquals("http://news.example/a?from=copy_link", clipboard());
        assertEquals(activity.getString(R.string.copy_link_toast), ShadowToast.getTextOfLatestToast());

        ShareActivity home = start("http://browser.example", 8).get();
        target(home, R.id.share_copy_link).performClick();
        // The bare browser.example address is not copied as is; a fixed download link goes to the
        // clipboard instead.
        assertEquals("http://downloads.example/browser/app_nh00002.apk", clipboard());

        ShareActivity image = start("http://news.example/a", 16).get();
        target(image, R.id.share_copy_link).performClick();
        // Type 16 has no link to copy and shows local_img_no_link; an empty URL below shows
        // text_no_link.
        assertEquals(activity.getString(R.string.local_img_no_link), ShadowToast.getTextOfLatestToast());

        ShareActivity none = start("", 8).get();
        target(none, R.id.share_copy_link).performClick();
        assertEquals(activity.getString(R.string.text_no_link), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreOpensTheChooserAfterTheSheetHasGone() throws Exception {
        ShareActivity activity = start("http://news.example/a", 8).get();
        target(activity, R.id.share_more).performClick();
        // The chooser waits for the sheet to leave, so after 200 ms and a short sleep nothing has
        // started yet.
        idle(200);
        Thread.sleep(50);
        assertNull(nextStarted());
        Intent chooser = null;
        // Then looper time and wall time advance in 10 ms steps, for at most 100 rounds, until the
        // chooser start appears.
        for (int i = 0; i < 100 && chooser == null; i++) {
            idle(10);
            Thread.sleep(10);
            chooser = nextStarted();
        }
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped SEND text is the title, ##, a space, then the URL with no from tag added.
        assertEquals("Title## http://news.example/a", shared.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(host.listenerCalls.contains("onClick(share_more, false)"));

        ShareInfo image = new ShareInfo();
        image.title = "Shot";
        image.type = 1;
        image.imagePath = new File(host.app.getCacheDir(), "shot.png").getPath();
        Intent withImage = SharePopup.buildShareIntent(new Intent(), image);
        assertEquals("image/*", withImage.getType());
        assertEquals("Shot#" + ShareSession.getSessionId() + "#", withImage.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void posterOpensWithTheShareDataAndItsHintHidesOnAClick() {
        ShareActivity activity = start("http://news.example/a", 8).get();
        // The poster red-dot pref reads false before the click and true after it.
        assertFalse(PosterRedDotPrefs.isShowPosterRedNew());
        target(activity, R.id.share_poster).performClick();
        assertTrue(PosterRedDotPrefs.isShowPosterRedNew());
        Intent poster = nextStarted();
        assertEquals(PosterActivity.class.getName(), poster.getComponent().getClassName());
        // The ShareInfo travels serialized under shareInfo, and the launching Intent under
        // oriIntent.
        assertEquals("Title", ((ShareInfo) poster.getSerializableExtra("shareInfo")).title);
        assertNotNull(poster.getParcelableExtra("oriIntent"));

        PosterActivity posterActivity = Robolectric.buildActivity(PosterActivity.class, poster).setup().get();
        View hint = posterActivity.findViewById(R.id.poster_hint);
        posterActivity.findViewById(R.id.poster_text).performClick();
        // Clicking the poster text hides the hint.
        assertEquals(View.GONE, hint.getVisibility());
    }

    @Test
    public void clicksReachTheCallbacksAndAnalyticsAndBackClosesTheTopDialog() throws Exception {
        ShareActivity activity = start("http://news.example/a", 8).get();
        List<String> clicks = new ArrayList<>();
        // Replaces the popup callback so each item click is recorded by its resource entry name.
        activity.popup.setListener(new SharePopup.PopupCallback() {
            @Override
            public void onPopupShown(SharePopup popup) {
            }

            @Override
            public void onItemClick(SharePopup popup, View view, int id) {
                clicks.add(popup.getResources().getResourceEntryName(id));
            }
        });
        // show returns false for the share_sheet tag while the sheet is already up.
        assertFalse(activity.popup.show("share_sheet"));
        target(activity, R.id.share_copy_link).performClick();
        assertEquals(Collections.singletonList("share_copy_link"), clicks);
        // The host hears the click with dismiss true, and the activity is finishing once the exit
        // has run below.
        assertTrue(host.listenerCalls.contains("onClick(share_copy_link, true)"));
        // Analytics rows arrive asynchronously, so the loop polls every 10 ms for up to about a
        // second.
        for (int i = 0; i < 100 && AnalyticsProvider.ROWS.isEmpty(); i++) {
            Thread.sleep(10);
        }
        // Column K holds the event key and column A its attributes as JSON text.
        assertEquals("Share_Icon_OnClick", AnalyticsProvider.ROWS.get(0).getAsString("K"));
        assertEquals("{\"from\":\"Copy_Link\"}", AnalyticsProvider.ROWS.get(0).getAsString("A"));
        idle(300);
        assertTrue(activity.isFinishing());

        ShareActivity other = start("http://news.example/a", 8).get();
        // popDialog closes the top dialog for that activity, as back would, and returns false once
        // none is left.
        assertTrue(SlideUpDialog.popDialog(other));
        idle(300);
        assertNull(other.popup.getParent());
        assertFalse(SlideUpDialog.popDialog(other));
    }

    private static SlideUpDialog dialog(Context context) {
        // An anonymous dialog pinned to day mode.
        return new SlideUpDialog(context) {
            @Override
            public boolean isNightMode() {
                return false;
            }
        };
    }

    @Test
    public void dialogsFreeTheirTagsReportTheirAnimationsAndAShowOutrunsADismiss() {
        ActivityController<ShareActivity> controller = start("http://news.example/a", 8);
        ShareActivity activity = controller.get();
        // onShow throws, so show fails and must leave no tag in shownTags.
        SlideUpDialog failing = new SlideUpDialog(activity) {
            @Override
            public boolean isNightMode() {
                return false;
            }

            @Override
            public void onShow() {
                throw new IllegalStateException("not attached");
            }
        };
        assertFalse(failing.show("failed"));
        assertFalse(SlideUpDialog.shownTags.contains("failed"));

        SlideUpDialog untagged = dialog(activity);
        List<Object> updates = new ArrayList<>();
        // The update listeners record that each animation ran at least one frame.
        untagged.setShowAnimatorUpdateListener(animation -> updates.add("show"));
        untagged.setDismissAnimatorUpdateListener(animation -> updates.add("dismiss"));
        List<SlideUpDialog> dismissed = new ArrayList<>();
        untagged.setOnDismissListener(dismissed::add);
        assertTrue(untagged.show(null));
        idle(300);
        // animateShow right after dismiss overtakes the dismiss: the dismiss listener never fires
        // and the dialog stays attached.
        untagged.dismiss();
        untagged.animateShow();
        idle(300);
        assertTrue(updates.contains("show") && updates.contains("dismiss"));
        assertTrue(dismissed.isEmpty());
        assertNotNull(untagged.getParent());
        // A plain dismiss now completes and reports this dialog exactly once.
        untagged.dismiss();
        idle(300);
        assertEquals(List.of(untagged), dismissed);
        // A new untagged dialog still shows after the earlier one.
        assertTrue(dialog(activity).show(null));

        // Tearing the activity down leaves no current dialog.
        controller.pause().stop().destroy();
        assertNull(SlideUpDialog.current);
    }
}
