/*
 * Reflection helpers: map primitive type names to their classes, load parameter-type arrays from
 * names, locate a method by searching interfaces, then the class, then superclasses, and read
 * parameter names from ParamName annotations. Classes are loaded through this class's own class
 * loader.
 */
package sharex;

import android.text.TextUtils;
import android.util.Log;

import com.qihoo.messenger.Messenger;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Arrays;

public class MessengerUtils {
    public static ClassLoader classLoader = MessengerUtils.class.getClassLoader();

    /**
     * Covers only the eight primitive names; "void", any other text or null gives null.
     */
    public static Class<?> primitiveClass(String type) {
        if ("boolean".equals(type)) {
            return Boolean.TYPE;
        }
        if ("byte".equals(type)) {
            return Byte.TYPE;
        }
        if ("char".equals(type)) {
            return Character.TYPE;
        }
        if ("double".equals(type)) {
            return Double.TYPE;
        }
        if ("float".equals(type)) {
            return Float.TYPE;
        }
        if ("int".equals(type)) {
            return Integer.TYPE;
        }
        if ("long".equals(type)) {
            return Long.TYPE;
        }
        if ("short".equals(type)) {
            return Short.TYPE;
        }
        return null;
    }

    public static Method findMethod(Class cls, String name, Class... paramTypes) {
        if (cls == null || cls == Object.class || TextUtils.isEmpty(name)) {
            return null;
        }
        // Interfaces are searched, depth first, before the class's own declared methods, so an
        // interface declaration wins over the implementing one.
        for (Class anInterface : cls.getInterfaces()) {
            Method method = findMethod(anInterface, name, paramTypes);
            if (method != null) {
                return method;
            }
        }
        try {
            if (Messenger.S_DEBUG) {
                Log.d("Messenger", "Utils.methodOf: " + cls + "." + name + "(" + Arrays.toString(paramTypes) + "), " + Arrays.toString(cls.getDeclaredMethods()));
            }
            Method declaredMethod = cls.getDeclaredMethod(name, paramTypes);
            declaredMethod.setAccessible(true);
            return declaredMethod;
        } catch (NoSuchMethodException e) {
            // Not declared here, so climb to the superclass; the walk ends with null at Object or
            // at a null superclass, such as that of an interface.
            return findMethod(cls.getSuperclass(), name, paramTypes);
        }
    }

    public static Class[] loadClasses(String[] args) {
        // Null or empty input gives null, not an empty array.
        if (args == null || args.length == 0) {
            return null;
        }
        Class[] cls = new Class[args.length];
        try {
            for (int i = 0; i < cls.length; i++) {
                cls[i] = primitiveClass(args[i]);
                if (cls[i] == null) {
                    // Example: {"int", "java.lang.String"} yields {int.class, String.class}. If a
                    // name cannot be loaded, the loop stops and that slot and later ones stay
                    // null.
                    cls[i] = Class.forName(args[i], true, classLoader);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return cls;
    }

    public static String[] parameterNames(Method method) {
        String[] strArr = null;
        Annotation[][] parameterAnnotations = method.getParameterAnnotations();
        int i = 0;
        strArr = new String[parameterAnnotations.length];
        for (i = 0; i < strArr.length; i++) {
            for (Annotation annotation : parameterAnnotations[i]) {
                // Only the first ParamName per parameter is used; the array has one slot per
                // parameter.
                if (annotation instanceof ParamName) {
                    strArr[i] = ((ParamName) annotation).value();
                    break;
                }
            }
            String paramName = strArr[i];
        }
        return strArr;
    }
}
