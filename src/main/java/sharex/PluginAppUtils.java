/*
 * Static lookups of the plugin context, names and package data, and of the Application object,
 * through the plugin framework. getApplication caches the Application in a volatile field after a
 * one-time reflective call to AppGlobals.getInitialApplication under the class lock. Name and
 * package lookups return an empty string for a null context. getPluginPackageName falls back to
 * the context's own package when no plugin name is found.
 */
package sharex;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.qihoo360.replugin.RePlugin;

public class PluginAppUtils {
    public static volatile Application application;

    public static Context getContext() {
        return RePlugin.getPluginContext();
    }

    public static Context getAppContext() {
        return getApplication();
    }

    public static String getCurrentPluginPackageName() {
        return getPluginPackageName(RePlugin.getPluginContext());
    }

    public static String getCurrentPluginName() {
        return getPluginName(RePlugin.getPluginContext());
    }

    public static Application getApplication() {
        if (application != null) {
            return application;
        }

        synchronized (PluginAppUtils.class) {
            ClassLoader classLoader = Application.class.getClassLoader();
            if (application == null) {
                // Reflective access is enabled before the hidden-API call.
                ReflectionAccess.enable();
                application = (Application) ReflectUtils.invokeMethod(classLoader,
                        "android.app.AppGlobals", null, "getInitialApplication", null);
            }

            return application;
        }
    }

    public static String getPluginName(Context ctx) {
        if (ctx == null) {
            return "";
        }

        return RePlugin.fetchPluginNameByClassLoader(ctx.getClassLoader());
    }

    public static PackageInfo getPluginPackageInfo() {
        return RePlugin.fetchPackageInfo(getCurrentPluginName());
    }

    public static String getPluginPackageName(Context ctx) {
        if (ctx == null) {
            return "";
        }

        String pluginName = getPluginName(ctx);
        if (TextUtils.isEmpty(pluginName)) {
            return ctx.getPackageName();
        }

        return RePlugin.getPluginInfo(pluginName).getPackageName();
    }

    public static Application getHostApplication() {
        // Without a host context, the process Application is used instead.
        Context ctx = RePlugin.getHostContext();
        if (ctx == null) {
            return getApplication();
        }

        return (Application) ctx.getApplicationContext();
    }
}
