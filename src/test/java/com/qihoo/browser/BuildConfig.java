package com.qihoo.browser;

/** The host's build values, as the host browser would hand them to the plug-in in a test. */
public class BuildConfig {
    public static String BUILD_TYPE = "ReleaseLog";
    public static String FLAVOR = "default";
    public static Integer VERSION_CODE = 120;
    public static String VERSION_NAME = "12.0";
    public static Boolean LOG_ENABLE = null;
}
