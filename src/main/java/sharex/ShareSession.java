/*
 * Holds process-wide static flags and strings that the share UI reads; nothing here resets them
 * between shares, so each share sees what the last writer left.
 */
package sharex;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * The state of one share: what the host allows, the ids of the apps' SDKs, and whether the sheet
 * stays open once a target is chosen.
 */
public final class ShareSession {
    /**
     * Read by PopupDismissListener: when keepOpen is true, or finishActivityOnDismiss is false,
     * dismissing the sheet leaves the host activity running.
     */
    public static boolean keepOpen = false;
    public static boolean finishActivityOnDismiss = true;
    public static boolean shareStarted = false;
    /**
     * volatile, so a write from one thread is seen by other threads reading it.
     */
    public static volatile boolean imageLoading = false;
    public static boolean showPoster = true;
    public static boolean showMessage = true;
    public static boolean showWhatsapp = true;
    public static boolean accountMode = false;
    public static String sessionId = "";
    public static String qqAppId = "";
    public static String weChatAppId = "";
    public static String sourceName = "";
    public static String defaultUrl = "http://browser.example";

    public static String getSessionId() {
        return sessionId;
    }

    public static void setShareStarted(boolean started) {
        shareStarted = started;
    }

    public static boolean canShowPoster(ShareInfo shareInfo) {
        // The poster option only appears for a page share, type 8, and never for a null share.
        return showPoster && shareInfo != null && shareInfo.type == 8;
    }

    public static boolean canShowMessage(ShareInfo shareInfo) {
        return showMessage && shareInfo != null;
    }

    public static boolean canShowWhatsapp(ShareInfo shareInfo) {
        return showWhatsapp && shareInfo != null;
    }

    public static boolean isAccountMode() {
        return accountMode;
    }

    public static String getAppName() {
        Context context = PluginAppUtils.getAppContext();
        // Returns an empty string when no application context is available, else the app's label.
        return context == null ? "" : context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getDefaultTitle() {
        return getAppName();
    }

    public static String getDefaultTargetUrl() {
        return defaultUrl;
    }

    /** The share's image when it is a file on this device, else null. */
    public static String getLocalImagePath(ShareInfo shareInfo) {
        String path = shareInfo.getImagePath();
        // Null for an empty path, a path that does not exist, or one naming a directory; shareInfo
        // itself must not be null.
        return !TextUtils.isEmpty(path) && new File(path).isFile() ? path : null;
    }

    public static String getSourceName(ShareInfo shareInfo) {
        return sourceName;
    }
}
