package sharex;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lets this process reflect on hidden framework members from Android 9 on, by exempting all of
 * them through VMRuntime; where that is refused, nothing changes.
 */
public final class ReflectionAccess {
    public static void enable() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);
            Class<?> vmRuntime = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntime, "getRuntime", null);
            Method setExemptions = (Method) getDeclaredMethod.invoke(vmRuntime, "setHiddenApiExemptions", new Class[] {String[].class});
            setExemptions.invoke(getRuntime.invoke(null), new Object[] {new String[] {"L"}});
        } catch (Throwable ignored) {
        }
    }
}
