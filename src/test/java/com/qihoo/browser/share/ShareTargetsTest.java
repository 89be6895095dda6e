/*
 * Tests each share helper (WeChat friends and Moments, QQ, Qzone, Weibo and the screenshot entry)
 * against recording fakes: WXAPIFactory.SENT, Tencent.SHARED, the application's started-activity
 * queue, ShadowToast and AnalyticsProvider.ROWS. setUp clears the static state these helpers keep,
 * so each test starts with no cached WeChat API, QQ not initialised and no dialog tags marked
 * shown. setUp also starts a local HTTP server that returns one blue 300x200 PNG for every path;
 * it stands behind any share that points at a remote image. No share app is installed until a test
 * calls host.installShareApps or host.install, which lets a test check the not-installed branch
 * first. waitFor polls for work that finishes off the main thread.
 */
package com.qihoo.browser.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.qihoo.browser.share.sinaweibo.WBShareActivity;
import com.sina.weibo.sdk.auth.AccessTokenHelper;
import com.sina.weibo.sdk.auth.AuthHandler;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.web.WebActivity;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import net.qihoo.dc.analytics.AnalyticsProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import sharex.QQShareHelper;
import sharex.QQShareListener;
import sharex.ShareInfo;
import sharex.SharePopup;
import sharex.ShareSession;
import sharex.SlideUpDialog;
import sharex.WeChatShareHelper;
import sharex.WeiboShareHelper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTargetsTest {
    /**
     * A new host per test, so apps installed by one test are not visible to the next.
     */
    private FakeHost host;
    private Activity activity;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        host = new FakeHost();
        // These statics would otherwise carry sends, cached APIs and shown-dialog tags over from
        // an earlier test.
        WXAPIFactory.SENT.clear();
        Tencent.SHARED.clear();
        WeChatShareHelper.api = null;
        QQShareHelper.initialized = false;
        QQShareHelper.tencent = null;
        SlideUpDialog.shownTags.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Port 0 lets the system pick a free port; tests read it back through
        // server.getAddress().getPort(). A backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] image = png(300, 200);
        // The "/" context matches every path, so /thumb.png and /page.png receive the same bytes
        // with a matching Content-Length.
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, image.length);
            exchange.getResponseBody().write(image);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Returns the PNG bytes of a solid blue bitmap; the quality argument is ignored for PNG.
     */
    private static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private File imageFile(String name) throws Exception {
        return imageFile(name, 600, 400);
    }

    private File imageFile(String name, int width, int height) throws Exception {
        // The file is written to the cache dir; the WeChat test expects such paths to reach WeChat
        // as FileProvider URIs under /cache/.
        File file = new File(host.app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(width, height));
        }
        return file;
    }

    /**
     * The tag is set to the URL, so each share info carries a distinct tag.
     */
    private static ShareInfo info(int type, String url, String imagePath) {
        ShareInfo info = new ShareInfo();
        info.title = "Title";
        info.summary = "Summary";
        info.url = url;
        info.tag = url;
        info.type = type;
        info.imagePath = imagePath;
        return info;
    }

    /**
     * Checks the condition before each round, for up to 300 rounds of 10 ms looper time plus 10 ms
     * of sleep, about 3 s of each. met keeps the last result, so the assert fails only if the
     * final check was false.
     */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        boolean met = false;
        for (int i = 0; i < 300 && !(met = condition.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out", met);
    }

    @Test
    public void weChatFriendsGetsACardAnImageOrText() throws Exception {
        // With no WeChat installed, the helper shows the not-installed toast and sends nothing.
        WeChatShareHelper.shareToFriends(activity, info(8, "http://news.example/a", null));
        assertEquals(activity.getString(R.string.no_install_weixin), ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.SENT.isEmpty());

        host.installShareApps();
        String local = imageFile("preview.png").getPath();
        // Five shares in turn: a card with a local thumbnail, a card whose thumbnail is fetched
        // from the server with no title or summary, an h5 page expected to go out as a mini
        // program, a type 16 image and a type 4 text.
        WeChatShareHelper.shareToFriends(activity, info(8, "http://news.example/a", local));
        ShareInfo untitled = info(8, "http://news.example/b", "http://127.0.0.1:" + server.getAddress().getPort() + "/thumb.png");
        untitled.title = null;
        untitled.summary = null;
        WeChatShareHelper.shareToFriends(activity, untitled);
        WeChatShareHelper.shareToFriends(activity, info(8, "https://h5.app.example/yiqingmap.html?from=feed", null));
        WeChatShareHelper.shareToFriends(activity, info(16, "", local));
        WeChatShareHelper.shareToFriends(activity, info(4, "", null));
        // The sends can finish after shareToFriends returns, so the test waits for all five.
        waitFor(() -> WXAPIFactory.SENT.size() == 5);
        List<String> kinds = new ArrayList<>();
        for (SendMessageToWX.Req req : WXAPIFactory.SENT) {
            assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
            kinds.add(req.message.mediaObject.getClass().getSimpleName());
            if (req.message.thumbData != null) {
                // Every thumbnail must fit in 32 × 1024 = 32768 bytes.
                assertTrue(req.message.thumbData.length <= 32 * 1024);
            }
        }
        // Only the set of media kinds is checked here, not which send produced which kind.
        assertTrue(kinds.toString(), kinds.containsAll(List.of("WXWebpageObject", "WXMiniProgramObject", "WXImageObject", "WXTextObject")));
        SendMessageToWX.Req card = WXAPIFactory.SENT.get(0);
        assertEquals("http://news.example/a", ((WXWebpageObject) card.message.mediaObject).webpageUrl);
        assertEquals("Title", card.message.title);
        assertEquals("Summary", card.message.description);
        assertNotNull(card.message.thumbData);
        for (SendMessageToWX.Req req : WXAPIFactory.SENT) {
            if (req.message.mediaObject instanceof WXImageObject) {
                // A local image is expected to reach WeChat as a content URI from the plug-in's
                // FileProvider, under its cache root.
                assertTrue(((WXImageObject) req.message.mediaObject).imagePath.startsWith("content://com.qihoo.browser.share.FILE_PROVIDER/cache/"));
            } else if (req.message.mediaObject instanceof WXTextObject) {
                assertEquals("Summary", ((WXTextObject) req.message.mediaObject).text);
            } else if (req.message.mediaObject instanceof WXMiniProgramObject) {
                // The mini-program object keeps the original page URL, query included, as its
                // fallback webpage URL.
                assertEquals("https://h5.app.example/yiqingmap.html?from=feed", ((WXMiniProgramObject) req.message.mediaObject).webpageUrl);
            }
        }
    }

    @Test
    public void momentsNeedsASupportedWeChat() throws Exception {
        Bundle old = new Bundle();
        // Installs WeChat with only an old open SDK version in its metadata; the test expects
        // Moments to reject it with the version-too-low toast.
        old.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x21000000);
        host.install("com.tencent.mm", Intent.ACTION_SEND, null, old);
        ShareInfo video = info(8, "http://news.example/v", null);
        video.summary = "已生成视频解读 ...";
        WeChatShareHelper.shareToWeChat(activity, video);
        assertEquals(activity.getString(R.string.weixin_version_too_low), ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.SENT.isEmpty());

        // Clearing the cached api keeps the next share from reusing state left by the rejected
        // attempt, now that the full set of apps is installed.
        WeChatShareHelper.api = null;
        host.installShareApps();
        WeChatShareHelper.shareToWeChat(activity, video);
        waitFor(() -> WXAPIFactory.SENT.size() == 1);
        SendMessageToWX.Req req = WXAPIFactory.SENT.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        // The expected Moments title is "Title" followed by a bracketed tag that repeats the
        // summary's leading words.
        assertEquals("Title - 【ExampleApp-已生成视频解读】", req.message.title);
    }

    @Test
    public void qqGetsItsRequestsAndResultsAreBroadcast() throws Exception {
        // Returns false and shows the not-installed toast while QQ is absent.
        assertFalse(QQShareHelper.shareToQQByRequest(activity, info(8, "http://news.example/a", null)));
        assertEquals(activity.getString(R.string.no_install_qq), ShadowToast.getTextOfLatestToast());

        host.installShareApps();
        assertTrue(QQShareHelper.shareToQQByRequest(activity, info(8, "http://news.example/a?from=qq", null)));
        String local = imageFile("local.png").getPath();
        assertTrue(QQShareHelper.shareToQQByRequest(activity, info(16, "", local)));
        // A type 4 text share returns false even with QQ installed and adds nothing, which is why
        // four calls leave three bundles.
        assertFalse(QQShareHelper.shareToQQByRequest(activity, info(4, "", null)));
        // This path in the files dir is never written; the test expects it to be passed on
        // unchanged as imageLocalUrl.
        String kept = new File(host.app.getFilesDir(), "kept.png").getPath();
        assertTrue(QQShareHelper.shareToQQByRequest(activity, info(8, "http://news.example/a", kept)));
        assertEquals(kept, Tencent.SHARED.get(2).getString("imageLocalUrl"));
        assertEquals(3, Tencent.SHARED.size());
        Bundle link = Tencent.SHARED.get(0);
        assertEquals("shareToQQ", link.getString("method"));
        assertEquals(1, link.getInt("req_type"));
        assertEquals("http://news.example/a?from=qq", link.getString("targetUrl"));
        assertEquals("Summary", link.getString("summary"));
        assertEquals(local, Tencent.SHARED.get(1).getString("imageLocalUrl"));
        // The first activity started by these shares is a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(host.app).getNextStartedActivity().getAction());

        List<Integer> results = new ArrayList<>();
        host.app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that arrives without the result extra.
                results.add(intent.getIntExtra("com.qihoo.browser.qq_share_result", -1));
            }
        }, new IntentFilter("com.qihoo.browser.qq_share_result"), Context.RECEIVER_NOT_EXPORTED);
        // onComplete is expected to broadcast 0 and onCancel 2. idle() delivers both broadcasts in
        // order before the check.
        new QQShareListener().onComplete(null);
        new QQShareListener().onCancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 2), results);
    }

    @Test
    public void qzoneSharesALinkOrPublishesAnImage() throws Exception {
        host.installShareApps();
        // A type 8 share with an empty URL is expected to fall back to the default target URL and
        // to a banner image written as share_home_img.jpg in the files dir.
        assertTrue(QQShareHelper.shareToQzoneByRequest(activity, info(8, "", null)));
        Bundle link = Tencent.SHARED.get(0);
        assertEquals("shareToQzone", link.getString("method"));
        assertEquals(ShareSession.getDefaultTargetUrl(), link.getString("targetUrl"));
        File banner = activity.getFileStreamPath("share_home_img.jpg");
        assertEquals(List.of(banner.getAbsolutePath()), link.getStringArrayList("imageUrl"));
        assertTrue(banner.exists());

        String local = imageFile("qzone.png").getPath();
        // An image share goes to publishToQzone with req_type 3 and the local path as its only
        // image.
        assertTrue(QQShareHelper.shareToQzoneByRequest(activity, info(16, "", local)));
        Bundle publish = Tencent.SHARED.get(1);
        assertEquals("publishToQzone", publish.getString("method"));
        assertEquals(3, publish.getInt("req_type"));
        assertEquals(List.of(local), publish.getStringArrayList("imageUrl"));
    }

    @Test
    public void weiboFetchesTheImageThenSignsInOrShares() throws Exception {
        host.installShareApps();
        // The URL points at the local server, so the helper can download a real PNG before
        // WBShareActivity opens with the file's path.
        WeiboShareHelper.share(activity, info(8, "http://127.0.0.1:" + server.getAddress().getPort() + "/page.png", null));
        Intent[] opened = new Intent[1];
        // A one-element array lets the lambda hand the started intent back to the test.
        waitFor(() -> (opened[0] = shadowOf(host.app).getNextStartedActivity()) != null);
        assertEquals(WBShareActivity.class.getName(), opened[0].getComponent().getClassName());
        assertTrue(new File(opened[0].getStringExtra("imagePath")).isFile());

        // With no saved token, WBShareActivity stays open and starts the WebActivity sign-in page.
        WBShareActivity unauthorized = Robolectric.buildActivity(WBShareActivity.class, opened[0]).setup().get();
        assertFalse(unauthorized.isFinishing());
        Intent signIn = shadowOf(host.app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), signIn.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, signIn).setup().get();
        assertEquals(WeiboShareHelper.passportUrl, shadowOf(web.webView).getLastLoadedUrl());
        // The progress bar shows 40 while loading and is hidden (INVISIBLE, not GONE) at 100.
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 40);
        assertEquals(40, web.e.getProgress());
        assertEquals(View.VISIBLE, web.e.getVisibility());
        shadowOf(web.webView).getWebChromeClient().onProgressChanged(web.webView, 100);
        assertEquals(View.INVISIBLE, web.e.getVisibility());

        // An empty token that expires at 0 is rejected: a fail toast, and nothing is started.
        AuthHandler.listener.onSuccess(new Oauth2AccessToken("", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.authorize_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // A token valid for another 60 s leads to the success toast, then exactly one send intent
        // to Weibo with "title url" as text and an attached stream, and the token is saved.
        AuthHandler.listener.onSuccess(new Oauth2AccessToken("token", System.currentTimeMillis() + 60_000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.authorize_success), ShadowToast.getTextOfLatestToast());
        Intent sent = shadowOf(host.app).getNextStartedActivity();
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals("Title http://127.0.0.1:" + server.getAddress().getPort() + "/page.png", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertTrue(AccessTokenHelper.readAccessToken(host.app).isSessionValid());

        Intent direct = new Intent(host.app, WBShareActivity.class);
        info(8, "", null).populateIntent(direct);
        // With the token saved above, a fresh WBShareActivity finishes at once instead of asking
        // to sign in.
        WBShareActivity authorized = Robolectric.buildActivity(WBShareActivity.class, direct).setup().get();
        assertTrue(authorized.isFinishing());
    }

    @Test
    public void theCutEntrySharesTheShotAsALocalImage() throws Exception {
        host.installShareApps();
        // A phone-shaped shot: at the screen's full width it would push the targets below the screen.
        Intent start = host.startIntent("Title", "http://news.example/a", "Summary", imageFile("page.png", 360, 640).getPath(), 8);
        start.putExtra("supportCut", true);
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, start).setup().get();
        // The cut entry shows only after the activity has loaded the shot, so the test waits for
        // it before clicking.
        waitFor(() -> shareActivity.popup.findViewById(R.id.share_cut).getVisibility() == View.VISIBLE);
        shareActivity.popup.findViewById(R.id.share_cut).performClick();
        View cut = shareActivity.findViewById(android.R.id.content);
        // Waits until the cut view has been added as the last child and its WeChat entry is
        // visible.
        waitFor(() -> ((android.view.ViewGroup) cut).getChildCount() > 0
                && SharePopup.getCutView(shareActivity.popup) != null
                && findTarget(cut) != null && findTarget(cut).getVisibility() == View.VISIBLE);
        assertFalse(shareActivity.isFinishing());
        int[] at = new int[2];
        findTarget(cut).getLocationOnScreen(at);
        // The bottom edge of the WeChat entry, its top plus its height, must lie within the
        // display height.
        assertTrue(at[1] + findTarget(cut).getHeight() <= shareActivity.getResources().getDisplayMetrics().heightPixels);
        findTarget(cut).performClick();
        waitFor(() -> WXAPIFactory.SENT.size() == 1);
        assertTrue(WXAPIFactory.SENT.get(0).message.mediaObject instanceof WXImageObject);
        // Besides sending the image, the cut share is expected to write an analytics row whose K
        // is ScreenShot_share and then finish the activity.
        waitFor(() -> AnalyticsProvider.ROWS.stream().anyMatch(row -> "ScreenShot_share".equals(row.getAsString("K"))));
        waitFor(shareActivity::isFinishing);
    }

    /** The WeChat entry of the screen-cut view, the last one added over the activity. */
    private static View findTarget(View content) {
        android.view.ViewGroup group = (android.view.ViewGroup) content;
        View last = group.getChildAt(group.getChildCount() - 1);
        // Returns null until the last child is a RatioViewHolder, so waitFor keeps polling while
        // the cut view is still being added.
        return last instanceof sharex.RatioViewHolder ? last.findViewById(R.id.share_weixin) : null;
    }
}
