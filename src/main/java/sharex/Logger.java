/*
 * Debug and error logging through android.util.Log, off until the static enabled flag is set; each
 * message is prefixed with the caller's file, line and method.
 */
package sharex;

import android.util.Log;

public final class Logger {

    public static boolean enabled;

    public static void debug(String tag, String message) {
        if (enabled) {
            // Index 0 of the new Throwable's trace is this method, so index 1 is its caller,
            // giving text such as "Foo.java(42) bar: message".
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            String callerInfo = caller.getFileName() + "(" + caller.getLineNumber() + ") " + caller.getMethodName();
            Log.d(tag, callerInfo + ": " + message);
        }
    }

    public static void error(String tag, String message) {
        if (enabled) {
            StackTraceElement caller = new Throwable().getStackTrace()[1];
            String callerInfo = caller.getFileName() + "(" + caller.getLineNumber() + ") " + caller.getMethodName();
            Log.e(tag, callerInfo + ": " + message);
        }
    }
}
