/*
 * Drives QQ and Qzone sharing through the Tencent SDK. A single Tencent instance is created lazily
 * and shared by all share methods; each returns false when it is unavailable. The share methods
 * turn a share type and content into an SDK Bundle, with outcomes reported to one shared listener
 * once the hosting activity forwards its results through onActivityResult. The ByRequest entry
 * points first check that the QQ package is installed and cast the given Context to Activity, so
 * callers must pass an activity.
 */
package sharex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.share.R;
import com.qihoo360.replugin.RePlugin;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.ArrayList;

public class QQShareHelper {
    public static String appId = ShareSession.qqAppId;
    public static Boolean initialized = Boolean.valueOf(false);
    public static IUiListener listener = new QQShareListener();
    public static Object lock = new Object();
    public static Tencent tencent;

    public static Tencent getTencent(Context context) {
        // Double-checked under lock. The flag is set before creation is attempted, so a failed
        // createInstance is not retried and tencent stays null for the rest of the process.
        if (!initialized.booleanValue()) {
            synchronized (lock) {
                if (!initialized.booleanValue()) {
                    initialized = Boolean.valueOf(true);
                    try {
                        Log.e("aaa", "QQkey：" + appId);
                        // The file provider authority is the caller's package name plus
                        // ".FILE_PROVIDER".
                        tencent = Tencent.createInstance(appId, context.getApplicationContext(),context.getPackageName()+".FILE_PROVIDER");
                        Tencent.setIsPermissionGranted(true);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        }
        return tencent;
    }

    public static final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Must be called from the hosting activity's result callback; the SDK then reports the
        // share outcome to the shared listener.
        Tencent.onActivityResultData(requestCode, resultCode, intent, listener);
    }

    public static void sendShareResult(Context context, int result) {
        // The same string serves as action and extra key; failures to send are swallowed.
        Intent intent = new Intent("com.qihoo.browser.qq_share_result");
        intent.putExtra("com.qihoo.browser.qq_share_result", result);
        try {
            context.sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    public static boolean shareImageToQzone(Activity activity, String content, String imagePath) {
        if (getTencent(activity) == null) {
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putString("appName", ShareSession.getAppName());
        bundle.putInt("req_type", 3);
        bundle.putString("summary", content);
        ArrayList arrayList = new ArrayList();
        // Without a path, a fallback image file in app storage is used, generated from the banner
        // resource the first time and reused afterwards.
        if (TextUtils.isEmpty(imagePath)) {
            File fileStreamPath = activity.getFileStreamPath("share_home_img.jpg");
            if (!fileStreamPath.exists()) {
                BitmapUtils.saveBitmap(activity, null, "share_home_img.jpg", BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_app_banner2));
            }
            imagePath = fileStreamPath.getAbsolutePath();
        }
        arrayList.add(imagePath);
        bundle.putStringArrayList("imageUrl", arrayList);
        getTencent(activity).publishToQzone(activity, bundle, listener);
        return true;
    }

    public static boolean shareToQQ2(Activity activity, String title, String content, String targetUrl, String imagePath, int shareType) {
        if (getTencent(activity) == null) {
            return false;
        }
        // An empty title becomes the app name, so in the link branch below the title is never
        // empty.
        if (TextUtils.isEmpty(title)) {
            title = ShareSession.getAppName();
        }
        Bundle bundle = new Bundle();
        bundle.putString("appName", ShareSession.getAppName());
        String imageKey = "imageLocalUrl";
        // Types 1 and 16 send the same image request; 4 opens a plain-text chooser limited to the
        // QQ package; 8 sends a link; any other type returns false.
        if (shareType != 1) {
            if (shareType == 4) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.SEND");
                intent.putExtra("android.intent.extra.TEXT", content);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(Intent.createChooser(intent.setPackage("com.tencent.mobileqq"), activity.getResources().getString(R.string.share_total_name)));
                // Returns false without calling the SDK; the chooser has already been launched.
                return false;
            } else if (shareType == 8) {
                bundle.putInt("req_type", 1);
                if (imagePath == null) {
                    bundle.putString("title", title);
                    // The summary is cleared when it equals the title: title "News" with content
                    // "News" sends an empty summary.
                    if (!(TextUtils.isEmpty(title) || !title.equals(content))) {
                        content = "";
                    }
                } else {
                    // Images outside the host app's private files are shared by URL
                    if (!imagePath.contains(RePlugin.getHostContext().getFilesDir().getPath())) {
                        // The check is a substring match, so any path containing the host's files
                        // directory keeps the imageLocalUrl key.
                        imageKey = "imageUrl";
                    }
                    bundle.putString(imageKey, imagePath);
                    bundle.putString("title", title);
                    if (!(TextUtils.isEmpty(title) || !title.equals(content))) {
                        content = "";
                    }
                }
                bundle.putString("summary", content);
                bundle.putString("targetUrl", targetUrl);
            } else if (shareType != 16) {
                return false;
            } else {
                bundle.putInt("req_type", 5);
                bundle.putString("imageLocalUrl", imagePath);
            }
        } else {
            bundle.putInt("req_type", 5);
            bundle.putString("imageLocalUrl", imagePath);
        }
        getTencent(activity).shareToQQ(activity, bundle, listener);
        return true;
    }

    public static boolean shareToQQByRequest(Context context, ShareInfo shareInfo) {
        if (PackageChecker.INSTANCE.isPackageInstalled(context, "com.tencent.mobileqq")) {
            // The share info's tag is passed as the target URL.
            return shareToQQ2((Activity) context, shareInfo.title, shareInfo.summary, shareInfo.tag, shareInfo.getImagePath(), shareInfo.type);
        }
        ToastManager.getInstance().show(context, R.string.no_install_qq);
        return false;
    }

    public static boolean shareToQzone(Activity activity, String title, String content, String targetUrl, String imagePath, int shareType) {
        Tencent tencent = getTencent(activity);
        if (tencent == null) {
            return false;
        }
        Logger.debug("QQShareHelper==", "shareQZone title=" + title);
        Logger.debug("QQShareHelper==", "shareQZone content=" + content);
        Logger.debug("QQShareHelper==", "shareQZone url=" + targetUrl);
        Logger.debug("QQShareHelper==", "shareQZone path=" + imagePath);
        Logger.debug("QQShareHelper==", "shareQZone shareType=" + shareType);
        Bundle bundle = new Bundle();
        bundle.putString("appName", ShareSession.getAppName());
        // Types 1, 4 and 8 share a link; 16 shares an image via shareImageToQzone when a path is
        // given and otherwise falls back to the link form; other types return false.
        if (shareType == 1 || shareType == 4 || shareType == 8) {
        } else {
            if (shareType != 16) {
                return false;
            }
            if (!TextUtils.isEmpty(imagePath)) {
                shareImageToQzone(activity, content, imagePath);
                return true;
            }
        }
        bundle.putInt("req_type", 1);
        // The summary is added only when non-empty, while title and target URL fall back to
        // ShareSession defaults.
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("summary", content);
        }
        bundle.putString("title", TextUtils.isEmpty(title) ? ShareSession.getDefaultTitle() : title);
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = ShareSession.getDefaultTargetUrl();
        }
        bundle.putString("targetUrl", targetUrl);
        ArrayList arrayList = new ArrayList();
        // Same fallback image as shareImageToQzone when no path is given.
        if (TextUtils.isEmpty(imagePath)) {
            File fileStreamPath = activity.getFileStreamPath("share_home_img.jpg");
            if (!fileStreamPath.exists()) {
                BitmapUtils.saveBitmap(activity, null, "share_home_img.jpg", BitmapFactory.decodeResource(activity.getResources(), R.mipmap.share_app_banner2));
            }
            imagePath = fileStreamPath.getAbsolutePath();
        }
        arrayList.add(imagePath);
        bundle.putStringArrayList("imageUrl", arrayList);
        getTencent(activity).shareToQzone(activity, bundle, listener);
        return true;
    }

    public static boolean shareToQzoneByRequest(Context context, ShareInfo shareInfo) {
        if (PackageChecker.INSTANCE.isPackageInstalled(context, "com.tencent.mobileqq")) {
            // Same routing as shareToQQByRequest, with tag as the target URL.
            return shareToQzone((Activity) context, shareInfo.title, shareInfo.summary, shareInfo.tag, shareInfo.getImagePath(), shareInfo.type);
        }
        ToastManager.getInstance().show(context, R.string.no_install_qq);
        return false;
    }
}
