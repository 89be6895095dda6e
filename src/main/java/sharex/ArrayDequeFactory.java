/*
 * Gson object constructor that makes a new empty ArrayDeque on every construct call, so no two
 * reads share one collection.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;

public class ArrayDequeFactory implements ObjectConstructor {
    public final InstanceFactory provider;

    public ArrayDequeFactory(InstanceFactory instanceFactory) {
        this.provider = instanceFactory;
    }

    @Override
    public Object construct() {
        return new ArrayDeque();
    }
}
