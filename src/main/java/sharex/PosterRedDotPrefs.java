/*
 * Stores one boolean flag in the default SharedPreferences of the plugin context, opened lazily on
 * first use; the flag reads false until markShowPosterRedNew sets it.
 */
package sharex;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PosterRedDotPrefs {

    public static String SHOW_POSTER_RED_NEW_KEY = "PREF_IS_SHOW_POSTER_RED_NEW";
    public static volatile SharedPreferences preferences;

    public static boolean isShowPosterRedNew() {
        return getPreferences().getBoolean(SHOW_POSTER_RED_NEW_KEY, false);
    }

    public static void markShowPosterRedNew() {
        // apply writes to disk asynchronously, but readers of the same preferences see the new
        // value at once.
        getPreferences().edit().putBoolean(SHOW_POSTER_RED_NEW_KEY, true).apply();
    }

    public static SharedPreferences getPreferences() {
        // Double-checked locking on the volatile field; while PluginAppUtils.getContext() returns
        // null the field stays null, null is returned and the next call tries again.
        if (preferences == null) {
            synchronized (PosterRedDotPrefs.class) {
                if (preferences == null && PluginAppUtils.getContext() != null) {
                    preferences = PreferenceManager.getDefaultSharedPreferences(PluginAppUtils.getContext());
                }
            }
        }
        return preferences;
    }
}
