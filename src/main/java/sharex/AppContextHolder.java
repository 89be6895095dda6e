package sharex;

import android.content.Context;

/**
 * The application context the host info is read with.
 */
public final class AppContextHolder {
    public static Context getContext() {
        return PluginAppUtils.getAppContext();
    }
}
