/*
 * Gson object constructor that returns a new, empty, untyped ArrayList each time construct is
 * called, so no two reads share one list.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayList;

public class ArrayListFactory implements ObjectConstructor {
    public final InstanceFactory provider;

    public ArrayListFactory(InstanceFactory instanceFactory) {
        this.provider = instanceFactory;
    }

    @Override
    public Object construct() {
        return new ArrayList();
    }
}
