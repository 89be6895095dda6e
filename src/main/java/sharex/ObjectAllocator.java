/*
 * One shared instance turns off Java language access checks on a given constructor, field or
 * method, so non-public members become usable.
 */
package sharex;

import java.lang.reflect.AccessibleObject;

/**
 * Opens constructors and fields for InstanceFactory.
 */
public final class ObjectAllocator {
    private static final ObjectAllocator INSTANCE = new ObjectAllocator();

    public static ObjectAllocator getInstance() {
        return INSTANCE;
    }

    public void makeAccessible(AccessibleObject object) {
        object.setAccessible(true);
    }
}
