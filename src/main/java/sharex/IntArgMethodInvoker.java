/*
 * Allocator that creates instances by reflectively calling a static method with the target class
 * and a stored int. Classes rejected by assertInstantiable never reach the call, and invocation
 * errors propagate to the caller.
 */
package sharex;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class IntArgMethodInvoker extends UnsafeAllocator {
    public final Method method;
    public final int argument;

    public IntArgMethodInvoker(Method method, int argument) {
        this.method = method;
        this.argument = argument;
    }

    @Override
    public <T> T newInstance(Class<T> c) throws IllegalAccessException, InvocationTargetException {
        UnsafeAllocator.assertInstantiable(c);
        Object instance = this.method.invoke(null, c, this.argument);
        return (T) instance;
    }
}
