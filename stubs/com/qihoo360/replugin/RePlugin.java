/*
 * Stand-in for RePlugin's plug-in API (the plug-in framework of the host browser, which can't run
 * here). Called members only, answering from the application this process runs: that application
 * is the host and the one plug-in, named after its package.
 */
package com.qihoo360.replugin;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo360.replugin.model.PluginInfo;

public class RePlugin {
    private static Application application() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isHostInitialized() {
        return application() != null;
    }

    public static ClassLoader getHostClassLoader() {
        Application application = application();
        return application != null ? application.getClassLoader() : RePlugin.class.getClassLoader();
    }

    public static Context getHostContext() {
        return application();
    }

    public static Context getPluginContext() {
        return application();
    }

    /** The plug-in is the code of this application's class loader. */
    public static String fetchPluginNameByClassLoader(ClassLoader classLoader) {
        Application application = application();
        return application != null && classLoader == application.getClassLoader() ? application.getPackageName() : null;
    }

    public static PackageInfo fetchPackageInfo(String pluginName) {
        try {
            return application().getPackageManager().getPackageInfo(pluginName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static PluginInfo getPluginInfo(String pluginName) {
        Application application = application();
        return application != null && application.getPackageName().equals(pluginName) ? new PluginInfo(pluginName) : null;
    }
}
