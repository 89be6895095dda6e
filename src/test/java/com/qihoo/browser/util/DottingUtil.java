package com.qihoo.browser.util;

/** The host's analytics key, as the host browser would hand it to the plug-in in a test. */
public class DottingUtil {
    public static String QDAS_APP_KEY = "qdas-key";
}
