/*
 * Builds objects for Gson's object construction by calling the stored constructor through
 * reflection with no arguments.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Calls the type's own no-args constructor.
 */
public class DeclaredConstructorCreator implements ObjectConstructor {
    public final InstanceFactory provider;
    public final Constructor<?> constructor;

    public DeclaredConstructorCreator(InstanceFactory instanceFactory, Constructor<?> constructor) {
        this.provider = instanceFactory;
        this.constructor = constructor;
    }

    @Override
    public Object construct() {
        // Reflective failures come back unchecked: an abstract type gives a RuntimeException, and
        // a constructor that throws gives one whose cause is that thrown exception rather than the
        // reflective wrapper.
        try {
            return constructor.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Failed to invoke " + constructor + " with no args", e.getTargetException());
        } catch (IllegalAccessException e) {
            // An access failure is treated as impossible, so the constructor must already be
            // accessible when it is stored here.
            throw new AssertionError(e);
        }
    }
}
