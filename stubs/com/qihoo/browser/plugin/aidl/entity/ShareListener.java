/*
 * Stand-in for the host browser's share callback, which the host hands to the plug-in.
 */
package com.qihoo.browser.plugin.aidl.entity;

public interface ShareListener {
    void onClick(int id, boolean dismiss);

    void onResult(int code, int target, String name, String message);
}
