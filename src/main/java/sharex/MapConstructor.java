/*
 * Gson object constructor that returns a fresh LinkedTreeMap on each call, so decoded maps keep
 * their keys in insertion order.
 */
package sharex;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

public class MapConstructor implements ObjectConstructor {

    public MapConstructor(final InstanceFactory constructors) {
        this.constructors = constructors;
    }

    @Override
    public Object construct() {
        return new LinkedTreeMap();
    }

    public final InstanceFactory constructors;
}
