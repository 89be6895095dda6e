/*
 * Allocator that calls a static method with the target class and Object.class as arguments, once
 * assertInstantiable accepts the class; reflection errors propagate to the caller.
 */
package sharex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class TypeTokenMethodInvoker extends UnsafeAllocator {
    public final Method method;

    public TypeTokenMethodInvoker(Method method) {
        this.method = method;
    }

    @Override
    public <T> T newInstance(Class<T> c) throws IllegalAccessException, InvocationTargetException {
        UnsafeAllocator.assertInstantiable(c);
        Object instance = this.method.invoke(null, c, Object.class);
        return (T) instance;
    }
}
