/*
 * Creates objects of a class without calling any of its own constructors, using the first
 * reflective route the running VM allows. create keeps the first route whose hidden members it can
 * reach and wraps it in an allocator subclass. assertInstantiable rejects interfaces and abstract
 * classes with an UnsupportedOperationException naming the class.
 */
package sharex;

import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Creates instances without running a constructor, through whichever way the running VM offers.
 */
public abstract class UnsafeAllocator {
    public abstract <T> T newInstance(Class<T> c) throws Exception;

    /**
     * Picks sun.misc.Unsafe.allocateInstance, else ObjectStreamClass.newInstance, else
     * ObjectInputStream.newInstance, else the fallback that always fails.
     */
    public static UnsafeAllocator create() {
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            // theUnsafe is a static field, so it is read with a null target.
            return new MethodInvoker(unsafeClass.getMethod("allocateInstance", Class.class), field.get(null));
        } catch (Exception ignored) {
        }
        try {
            Method getConstructorId = ObjectStreamClass.class.getDeclaredMethod("getConstructorId", Class.class);
            getConstructorId.setAccessible(true);
            // The constructor id is looked up once for Object.class and stored with newInstance
            // for later calls.
            int constructorId = (Integer) getConstructorId.invoke(null, Object.class);
            Method newInstance = ObjectStreamClass.class.getDeclaredMethod("newInstance", Class.class, int.class);
            newInstance.setAccessible(true);
            return new IntArgMethodInvoker(newInstance, constructorId);
        } catch (Exception ignored) {
        }
        try {
            Method newInstance = ObjectInputStream.class.getDeclaredMethod("newInstance", Class.class, Class.class);
            newInstance.setAccessible(true);
            return new TypeTokenMethodInvoker(newInstance);
        } catch (Exception ignored) {
        }
        // Reached only when all three routes failed.
        return new UnsupportedAllocator();
    }

    /**
     * Interfaces and abstract classes can't be instantiated.
     */
    public static void assertInstantiable(Class<?> c) {
        // Interfaces also carry the abstract modifier, so the interface check must come first for
        // its message to apply.
        int modifiers = c.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            throw new UnsupportedOperationException("Interface can't be instantiated! Interface name: " + c.getName());
        }
        if (Modifier.isAbstract(modifiers)) {
            throw new UnsupportedOperationException("Abstract class can't be instantiated! Class name: " + c.getName());
        }
    }
}
