/*
 * Shares text, local images and web pages to WeChat through its open SDK. shareToWeChat and
 * shareToFriends check that the app is installed, then choose a path by ShareInfo.type (8 web
 * page, 1 or 16 image, anything else text) and by scene, either timeline or chat session. Each
 * path builds a WXMediaMessage with byte-limited text and a JPEG thumbnail sized against a 32 KB
 * limit, and sends it with a timestamped transaction through one IWXAPI that getApi creates
 * lazily.
 */
package sharex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.Common;
import com.qihoo.browser.share.R;
import com.qihoo.browser.share.ShareApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.regex.Pattern;

public class WeChatShareHelper {

    /**
     * Shared SDK handle, created once by getApi; it is volatile so the unlocked first check sees a
     * fully built instance.
     */
    public static volatile IWXAPI api;
    /**
     * Read from ShareSession once, when this class initializes, so later changes to
     * ShareSession.weChatAppId do not reach getApi.
     */
    public static String appId = ShareSession.weChatAppId;
    public static Object lock = new Object();

    /**
     * Sends the text both as the text object and, limited by byte length, as the description; e.g.
     * 1500 UTF-8 bytes keep a description decoded from the first 1023. Any exception, including
     * one from a null content, is printed and the share is dropped.
     */
    public static void shareText(Context context, String content, int scene) {
        try {
            final WXTextObject textObj = new WXTextObject();
            textObj.text = content;
            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            byte[] bytes = content.getBytes("utf-8");
            if (bytes.length > 1024) {
                msg.description = new String(bytes, 0, 1023);
            } else {
                msg.description = content;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = appendTimestamp("text");
            req.message = msg;
            req.scene = scene;

            getApi(context).sendReq(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image is sent by path, which may be a content URI; the bitmap only feeds the 150x150
     * thumbnail. The bitmap and the thumbnail are both recycled after sendReq, so callers must not
     * draw the bitmap again.
     */
    public static void shareImage(Context context, String title, Bitmap bitmap, String path, int scene) {
        try {
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(path);
            final WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;
            Bitmap thumb = Bitmap.createScaledBitmap(bitmap, 150, 150, true);
            // If the thumbnail's quality-100 JPEG is over 32768 bytes, compressThumb lowers the
            // quality step by step; otherwise it is encoded once at quality 85. A failed encode
            // leaves thumbData unset, and the share still goes out.
            if (jpegSize(thumb) > 1024 * 32) {
                msg.thumbData = compressThumb(thumb, 1024 * 32);
            } else {
                ByteArrayOutputStream mByteArrayOutputStream;
                try {
                    mByteArrayOutputStream = new ByteArrayOutputStream();
                    thumb.compress(Bitmap.CompressFormat.JPEG, 85, mByteArrayOutputStream);
                    msg.thumbData = mByteArrayOutputStream.toByteArray();
                    mByteArrayOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = appendTimestamp("img");
            req.message = msg;
            req.scene = scene;

            getApi(context).sendReq(req);

            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            if (!thumb.isRecycled()) {
                thumb.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the preview image for the thumbnail when it decodes, else the full image. If neither
     * decodes, bitmap stays null and shareImage catches the resulting exception; an
     * OutOfMemoryError while decoding ends the share silently.
     */
    public static void shareLocalImage(Context context, String title, String imagePath, int scene, String previewImagePath) {
        Bitmap bitmap = null;
        try {
            if (!TextUtils.isEmpty(previewImagePath)) {
                bitmap = BitmapFactory.decodeFile(previewImagePath);
            }
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
            String path = imagePath;

            // Try to use a content uri if the android version is Nougat or later
            // A FileProvider must be registered at androidManifest.xml at first
            if (isTimelineSupported(context) && isNougatOrLater()) {
                path = getFileUri(context, imagePath);
            }

            shareImage(context, title, bitmap, path, scene);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
    }

    /**
     * Sends a link card, or a mini-program card for one fixed URL prefix. Unlike the other share
     * methods it catches only the encoding exception, so a null bmp or a failed thumbnail throws
     * to the caller. bmp and the thumbnail are recycled at the end in both branches.
     */
    public static void shareWebPage(final Context context, final String title, final String description, final String shareUrl, final Bitmap bmp, final int scene, final String topic) {
        Logger.debug("WeChatShareHelper==","shareWebChatWebPage:mShareInfo.url=="+shareUrl+"&&mShareInfo.title=="+title);
        Pattern.compile("(https?:\\/\\/(?:m\\.news\\.search\\.example|m\\.look\\.portal\\.example|sh\\.media\\.example\\/mob|www\\.feed\\.example\\/mob)\\/transcoding.*)");
        WXMediaMessage msg;

        Bitmap thumb;
        // The mini-program branch needs a non-empty URL with that prefix and scene 0. It uses a
        // bundled cover image cropped to 400x320 and logs an analytics event carrying the URL's
        // from parameter; every other case links the page with bmp scaled to 150x150.
        if (!TextUtils.isEmpty(shareUrl) && shareUrl.startsWith("https://h5.app.example/yiqingmap.html") && scene == 0) {
            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();
            wxMiniProgramObject.webpageUrl = shareUrl;
            wxMiniProgramObject.userName = "YOUR_MINI_PROGRAM_ID";
            wxMiniProgramObject.path = "/pages/index/index?from=exampleapp";
            msg = new WXMediaMessage(wxMiniProgramObject);
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.yiqingmap);
            thumb = BitmapUtils.cropBitmap(bitmap, 400, 320, false); // 小程序消息封面图片
            HashMap<String, String> params = new HashMap();
            params.put("from", ShareTagHelper.getUrlParameter(shareUrl, "from"));
            Common.getQdas().onEvent("yiqingmap_share_wechatapp", params);
        } else {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = shareUrl;
            msg = new WXMediaMessage(webpage);
            thumb = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        }
        try {
            String sub;

            // The title is limited to 512 UTF-8 bytes and the description to 1024; when longer,
            // the first 511 or 1023 bytes are decoded and trimmed, e.g. a 600-byte title keeps 511
            // bytes. A missing title or description stays null.
            byte[] bytes = (title == null ? "" : title).getBytes("UTF-8");
            if (bytes.length > 512) {
                sub = new String(bytes, 0, 511, "UTF-8").trim();
            } else {
                sub = title;
            }
            msg.title = sub;
            bytes = (description == null ? "" : description).getBytes("UTF-8");
            if (bytes.length > 1024) {
                sub = new String(bytes, 0, 1023, "UTF-8").trim();
            } else {
                sub = description;
            }
            msg.description = sub;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (jpegSize(thumb) > 1024 * 32) {
            msg.thumbData = compressThumb(thumb, 1024 * 32);
        } else {
            ByteArrayOutputStream mByteArrayOutputStream;
            try {
                mByteArrayOutputStream = new ByteArrayOutputStream();
                thumb.compress(Bitmap.CompressFormat.JPEG, 85, mByteArrayOutputStream);
                msg.thumbData = mByteArrayOutputStream.toByteArray();
                mByteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = appendTimestamp("webpage");
        req.scene = scene;
        req.message = msg;

        getApi(context).sendReq(req);
        if (!bmp.isRecycled()) {
            bmp.recycle();
        }

        if (!thumb.isRecycled()) {
            thumb.recycle();
        }
    }

    /**
     * Finds a thumbnail and calls shareWebPage. It tries a decodable local image first, then a
     * remote http or https image, then imageUrl read as a file path, then a bundled banner.
     * Exceptions from any step are printed and the share is dropped.
     */
    public static void shareWebPageFromUrl(final Context context, final String title,
                                            final String description, final String webUrl,
                                            final String imageUrl, final int scene, final String topic, final String localImagePath) {
        try {
            if (!TextUtils.isEmpty(localImagePath)) {
                Bitmap bitmap = BitmapUtils.decodeBitmap(localImagePath);
                if (bitmap != null) {
                    shareWebPage(context, title, description, webUrl, bitmap, scene, topic);
                    return;
                }
            }

            // A remote image is loaded asynchronously as RGB_565 without memory caching, and the
            // bitmap goes to WebPageImageCallback with the share arguments, so this method returns
            // before anything is sent.
            if (!TextUtils.isEmpty(imageUrl) && (imageUrl.startsWith("http://") || imageUrl.startsWith("https://"))) {
                // remote image
                ImageLoaderRequest.BitmapBuilder builder = new ImageLoaderRequest.BitmapBuilder();
                builder.setTag(imageUrl);
                builder.setConfig(Bitmap.Config.RGB_565);
                builder.disableMemoryCache();
                builder.into(new WebPageImageCallback(context, title, description, webUrl, scene, topic));
                ImageLoader.load(builder.build());
            } else {
                // local image
                while (ShareSession.imageLoading) {

                }
                ShareSession.imageLoading = false;

                // decodeFile returns null for a null, missing or undecodable path, so the bundled
                // banner stands in and the share still goes out.
                Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                if(bitmap == null){
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.share_app_banner2);
                }
                if (bitmap != null) {
                    shareWebPage(context, title, description, webUrl, bitmap, scene, topic);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shares to the timeline scene. It stops with a toast when the WeChat package is missing or
     * its API level is below the threshold in isWeChatSupported. Otherwise type 8 shares a web
     * page titled by buildWeChatTitle, types 1 and 16 share an image, and any other type shares
     * the summary as text.
     */
    public static void shareToWeChat(Context context, ShareInfo shareInfo) {

        if (!PackageChecker.INSTANCE.isPackageInstalled(context, "com.tencent.mm")){

            ToastManager.getInstance().show(context,R.string.no_install_weixin);
            return;
        }
        if (!isWeChatSupported()) {
            ToastManager.getInstance().show(context,context.getString(R.string.weixin_version_too_low));
            return;
        }

        if (shareInfo.type == 8) {
            Logger.debug("WeChatShareHelper==","share_weixin:mSShareInfo.url=="+shareInfo.url+"&&mSShareInfo.title=="+shareInfo.title);
            shareWebPageFromUrl(context, buildWeChatTitle(shareInfo), shareInfo.summary, shareInfo.url, shareInfo.getImagePath(), SendMessageToWX.Req.WXSceneTimeline, null, ShareSession.getLocalImagePath(shareInfo));
        } else if (shareInfo.type == 1 || shareInfo.type == 16) {
            shareLocalImage(context, shareInfo.summary, shareInfo.getImagePath(), SendMessageToWX.Req.WXSceneTimeline, ShareSession.getLocalImagePath(shareInfo));
        } else {
            shareText(context, shareInfo.summary, SendMessageToWX.Req.WXSceneTimeline);
        }
    }

    /**
     * Shares to the chat-session scene with the same type dispatch as shareToWeChat, but it skips
     * the API level check, titles web pages with buildVideoTitle and passes the topic along.
     */
    public static void shareToFriends(Context context, ShareInfo shareInfo) {

        if (!PackageChecker.INSTANCE.isPackageInstalled(context, "com.tencent.mm")){

            ToastManager.getInstance().show(context,R.string.no_install_weixin);

            return;
        }
        if (shareInfo.type == 8) {
            Logger.debug("WeChatShareHelper==","share_weixin:mSShareInfo.url=="+shareInfo.url+"&&mSShareInfo.title=="+shareInfo.title+",img="+shareInfo.getImagePath());
            shareWebPageFromUrl(context, buildVideoTitle(shareInfo), shareInfo.summary, shareInfo.url, shareInfo.getImagePath(), SendMessageToWX.Req.WXSceneSession, shareInfo.topic, ShareSession.getLocalImagePath(shareInfo));
        } else if (shareInfo.type == 1 || shareInfo.type == 16) {
            if (!TextUtils.isEmpty(shareInfo.getImagePath())) {
                shareInfo.getImagePath().toLowerCase().endsWith(".gif");
            }
            shareLocalImage(context, shareInfo.summary, shareInfo.getImagePath(), SendMessageToWX.Req.WXSceneSession, ShareSession.getLocalImagePath(shareInfo));
        } else {
            shareText(context, shareInfo.summary, SendMessageToWX.Req.WXSceneSession);
        }
    }

    /**
     * Returns the title unchanged when it is empty or the summary starts with none of four fixed
     * prefixes, which are checked in order. Otherwise a title over 20 characters keeps its first
     * 19 plus "...", so a 25-character title becomes 22, and a bracketed suffix chosen by the
     * prefix is appended.
     */
    public static String buildWeChatTitle(ShareInfo shareInfo) {
        String title = shareInfo.title;

        if (TextUtils.isEmpty(title)) return title;

        if (!TextUtils.isEmpty(shareInfo.summary)) {
            if (shareInfo.summary.startsWith("已生成视频解读")) {
                final int MAX_WECHAT_LENGTH = 20;
                if (title.length() > MAX_WECHAT_LENGTH) {
                    title = title.substring(0, MAX_WECHAT_LENGTH - 1) + "...";
                }
                title = title + " - 【ExampleApp-已生成视频解读】";
            } else if (shareInfo.summary.startsWith("已生成视频重点解读")) {
                final int MAX_WECHAT_LENGTH = 20;
                if (title.length() > MAX_WECHAT_LENGTH) {
                    title = title.substring(0, MAX_WECHAT_LENGTH - 1) + "...";
                }
                title = title + " - 【ExampleApp-已生成视频重点解读】";
            } else if (shareInfo.summary.startsWith("已生成录音解读")) {
                final int MAX_WECHAT_LENGTH = 20;
                if (title.length() > MAX_WECHAT_LENGTH) {
                    title = title.substring(0, MAX_WECHAT_LENGTH - 1) + "...";
                }
                title = title + "- 【ExampleApp-已生成录音解读】";
            } else if (shareInfo.summary.startsWith("已生成录音重点解读")) {
                final int MAX_WECHAT_LENGTH = 20;
                if (title.length() > MAX_WECHAT_LENGTH) {
                    title = title.substring(0, MAX_WECHAT_LENGTH - 1) + "...";
                }
                title = title + "- 【ExampleApp-已生成录音重点解读】";
            }
        }

        return title;
    }

    /**
     * Returns the title as is when it, the session's source name or the summary is empty. When the
     * summary starts with one of two fixed prefixes, a title over 15 characters keeps 14 plus
     * "..." (20 become 17), and a bracketed suffix containing the source name is appended.
     */
    public static String buildVideoTitle(ShareInfo shareInfo) {
        String title = shareInfo.title;

        if (TextUtils.isEmpty(title)) return title;

        final String source = ShareSession.getSourceName(shareInfo);
        if (TextUtils.isEmpty(source)) return title;

        if (!TextUtils.isEmpty(shareInfo.summary)) {
            if (shareInfo.summary.startsWith("已生成视频")) {
                final int MAX_LENGTH = 15;
                if (title.length() > MAX_LENGTH) {
                    title = title.substring(0, MAX_LENGTH - 1) + "...";
                }

                title = title + " - 【视频" + source + "】";
            } else if (shareInfo.summary.startsWith("已生成录音")) {
                final int MAX_LENGTH = 15;
                if (title.length() > MAX_LENGTH) {
                    title = title.substring(0, MAX_LENGTH - 1) + "...";
                }
                title = title + " - 【音频" + source + "】";
            }
        }
        return title;
    }


    /**
     * getApi(null) builds the API from the application context if none exists yet. The installed
     * app's supported API level must reach a fixed constant, and any exception gives false instead
     * of throwing.
     */
    public static boolean isWeChatSupported() {
        try {
            return getApi(null).getWXAppSupportAPI() >= 0x21020001 ? true : false;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Compares against a higher constant than isWeChatSupported and, unlike it, lets exceptions
     * propagate to the caller.
     */
    public static boolean isTimelineSupported(Context context) {
        int versionCode = getApi(context).getWXAppSupportAPI();
        return versionCode >= 0x27000D00 ? true : false;
    }

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Turns a local path into a content URI from the FileProvider whose authority is the package
     * name plus ".FILE_PROVIDER", then grants the WeChat package read permission on it. A missing
     * file gives null, and getUriForFile throws when the file lies outside the provider's
     * configured paths.
     */
    public static String getFileUri(Context context, String resourcePath) {
        File file = new File(resourcePath);
        if (!file.exists()) {
            return null;
        }

        Uri fileUri = FileProvider.getUriForFile(PluginAppUtils.getAppContext(), context.getPackageName() + ".FILE_PROVIDER", file);
        context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return fileUri.toString();
    }

    public static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray().length;
    }

    /**
     * Lowers JPEG quality from 100 in steps of 4 until the output fits in target bytes. For
     * example, with target 32768, if quality 100 gives 50000 bytes and quality 88 gives 31000, it
     * tries 100, 96, 92 and 88 and returns the quality-88 result. If nothing down to quality 4
     * fits, the buffer is cleared and an empty array is returned. A null bitmap or one already
     * below target returns null.
     */
    public static byte[] compressThumb(Bitmap bitmap, int target) {
        if (bitmap != null && jpegSize(bitmap) >= target) {

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            int options = 100;
            int step = 4;
            bitmap.compress(format, options, baos);

            while (baos.toByteArray().length > target) {

                options -= step;
                baos.reset();

                if (options <= 0) {
                    break;
                }

                bitmap.compress(format, options, baos);
            }

            byte[] bts = baos.toByteArray();
            return bts;
        } else {
            return null;
        }
    }

    /**
     * Builds a transaction tag from the prefix and the current milliseconds, so two shares of the
     * same kind within one millisecond get the same tag; a null prefix gives the digits alone.
     */
    public static String appendTimestamp(String str) {
        if (str != null)
            return str + System.currentTimeMillis();
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * 获取IWXAPI实例
     */
    public static IWXAPI getApi(Context context) {
        // Double-checked lazy creation: the unlocked check lets later calls skip locking, and the
        // locked recheck makes sure only one thread creates and registers the instance. It uses
        // the application context, or ShareApplication's when context is null, so no activity
        // context is kept in the static field.
        if (api == null) {
            synchronized (lock) {
                if (api == null) {
                    Log.e("aaa", "微信Key：" + appId);
                    IWXAPI created = WXAPIFactory.createWXAPI(context != null ? context.getApplicationContext() : ShareApplication.getAppContext(),
                            appId, false);
                    created.registerApp(appId);
                    // Published only once registered, so no other thread uses an unregistered api.
                    api = created;
                }
            }
        }

        return api;
    }

}
