package sharex;

import java.lang.reflect.Field;

/**
 * Reads fields and calls methods of classes that only a given class loader knows. Failures surface
 * as IllegalStateException carrying the cause.
 */
public final class ReflectUtils {
    public static Object getFieldValue(ClassLoader classLoader, String className, Object target, String fieldName) {
        try {
            Field field = Class.forName(className, true, classLoader).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(target);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + fieldName, e);
        }
    }

    public static Object invokeMethod(ClassLoader classLoader, String className, Object target, String methodName, Class<?>[] parameterTypes, Object... args) {
        try {
            return ReflectionUtils.invokeMethod(ReflectionUtils.getMethod(classLoader, className, methodName, parameterTypes), target, args);
        } catch (Exception e) {
            throw new IllegalStateException(className + "." + methodName, e);
        }
    }
}
