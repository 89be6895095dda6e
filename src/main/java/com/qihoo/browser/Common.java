package com.qihoo.browser;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Map;

import sharex.AnalyticsConfig;
import sharex.AnalyticsDispatcher;
import sharex.HostDelegate;
import sharex.PluginAppUtils;

/**
 * The plug-in's way to its host: the host's info and theme, and the host's analytics.
 */
public class Common {
    private static final Qdas QDAS = new Qdas();

    public static HostDelegate getHost() {
        return HostDelegate.getInstance();
    }

    public static Qdas getQdas() {
        return QDAS;
    }

    /**
     * Reports events to the host's analytics provider under the host's QDAS key, naming the
     * plug-in and its version.
     */
    public static final class Qdas {
        public void reportEvent(String event) {
            onEvent(event, null);
        }

        public void reportEventWithParams(String event, Map<String, String> params) {
            onEvent(event, params);
        }

        public void onEvent(String event, Map<String, String> params) {
            Context context = PluginAppUtils.getAppContext();
            AnalyticsDispatcher.init(PluginAppUtils.getHostApplication().getPackageName());
            PackageInfo plugin = PluginAppUtils.getPluginPackageInfo();
            AnalyticsConfig.AppInfo appInfo = new AnalyticsConfig.AppInfo(PluginAppUtils.getCurrentPluginName(), plugin == null ? null : plugin.versionName);
            HostDelegate host = getHost();
            AnalyticsDispatcher.recordEvent(context, event, host.getHostQdasKey(), host.getHostVersionCode(), null, params, appInfo, null, 0, 0, 0);
        }
    }
}
