package com.qihoo.browser.util;

import android.content.Context;

/** The host's SystemInfo, as the host browser would hand it to the plug-in in a test. */
public class SystemInfo {
    public static String getChannel() {
        return "store";
    }

    public static String getAAid() {
        return "aaid-1";
    }

    public static String getDevId(Context context) {
        return "dev-" + context.getPackageName();
    }

    public static String getVerifyId() {
        throw new IllegalStateException("no verify id yet");
    }
}
