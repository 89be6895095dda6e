package sharex;

import com.qihoo.browser.share.ShareApplication;

/**
 * Some launchers freeze apps; their provider then lists the frozen packages.
 */
public final class LauncherFreezer {
    public static final String AUTHORITY = "com.yulong.android.launcher3.InterfaceProvider";

    public static boolean isAvailable() {
        return ShareApplication.getAppContext() != null
                && ShareApplication.getAppContext().getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }
}
