/*
 * Static Android helpers that read the screen height, put plain text on the clipboard, and check
 * whether an SMS app is installed.
 */
package sharex;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo.browser.share.ShareApplication;

import java.util.List;

public class ShareUtils {

    /**
     * Return current Screen height
     */
    public static final int getScreenHeight(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        return metric.heightPixels;
    }

    public static final void copyToClipboard(Context context, String data) {
        ClipboardManager clipboarad = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service, nothing is copied and no error is raised.
        if (clipboarad != null) {
            clipboarad.setPrimaryClip(ClipData.newPlainText(null, data));
        }
    }

    /**
     * 判定短信应用时安装
     */
    public static boolean isSmsAppAvailable() {
        Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        PackageManager pm = ShareApplication.getAppContext().getPackageManager();
        // Lists the activities that can handle a SENDTO intent to an smsto: URI.
        List<ResolveInfo> activities = pm.queryIntentActivities(mIntent, PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
        try {
            for (ResolveInfo activity : activities) {
                String pkg = activity.activityInfo.applicationInfo.packageName;
                // Matches "com.android.mms", or any package name containing both "android." and
                // ".messaging"; for example "com.google.android.apps.messaging" contains both. A
                // null package name makes contains throw, and the catch then returns false without
                // checking later entries.
                if (!TextUtils.isEmpty(pkg)
                        && "com.android.mms".equals(pkg)) {
                    return true;
                }
                if (pkg.contains("android.") && pkg.contains(".messaging")) {
                    return  true;
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

}
