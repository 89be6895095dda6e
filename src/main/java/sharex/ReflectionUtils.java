/*
 * Reflection helpers. getMethod finds a declared method on a class loaded by name, and
 * invokeMethod calls a Method while opening its access only for that call.
 */
package sharex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectionUtils {
    /**
     * A null method returns null without invoking anything. Access is reset only after a normal
     * return; if invoke throws, the flag stays as it was set.
     */
    public static Object invokeMethod(Method method, Object target, Object... args) throws IllegalAccessException, InvocationTargetException {
        if (method != null) {
            boolean isAccessible = method.isAccessible();
            if (!isAccessible) {
                method.setAccessible(true);
            }
            Object result = method.invoke(target, args);
            if (!isAccessible) {
                method.setAccessible(false);
            }
            return result;
        }
        return null;
    }

    public static Method getMethod(ClassLoader classLoader, String className, String methodName, Class<?>[] parameterTypes) throws ClassNotFoundException, NoSuchMethodException {
        // Passing false loads the class without running its static initializer. getDeclaredMethod
        // then finds private methods but not inherited ones.
        Class<?> cls = Class.forName(className, false, classLoader);
        if (cls != null) {
            return cls.getDeclaredMethod(methodName, parameterTypes);
        }
        return null;
    }
}
