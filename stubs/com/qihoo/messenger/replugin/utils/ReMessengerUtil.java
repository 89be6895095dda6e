/*
 * Stand-in for the messenger library's RePlugin helpers: a process-wide table from name to binder.
 */
package com.qihoo.messenger.replugin.utils;

import android.content.Context;
import android.os.IBinder;

import com.qihoo360.replugin.RePlugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ReMessengerUtil {
    private static final Map<String, IBinder> BINDERS = new ConcurrentHashMap<>();

    public static Context fetchContext(String pluginName) {
        return RePlugin.getPluginContext();
    }

    public static void registerGlobalBinder(String name, IBinder binder) {
        BINDERS.put(name, binder);
    }

    public static IBinder getGlobalBinder(String name) {
        return BINDERS.get(name);
    }
}
