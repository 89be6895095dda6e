/*
 * Allocator that creates instances by calling the stored method on target with the class as its
 * only argument, once assertInstantiable has accepted the class; reflection errors propagate to
 * the caller.
 */
package sharex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker extends UnsafeAllocator {
    public final Method method;
    public final Object target;

    public MethodInvoker(Method method, Object target) {
        this.method = method;
        this.target = target;
    }

    @Override
    public <T> T newInstance(Class<T> c) throws IllegalAccessException, InvocationTargetException {
        UnsafeAllocator.assertInstantiable(c);
        Object instance = this.method.invoke(this.target, c);
        return (T)instance;
    }
}
