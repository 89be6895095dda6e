/*
 * Stand-in for RePlugin's PluginInfo: the one member the plug-in reads.
 */
package com.qihoo360.replugin.model;

public class PluginInfo {
    private final String packageName;

    public PluginInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
