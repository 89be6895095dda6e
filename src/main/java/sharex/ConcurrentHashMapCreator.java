/*
 * Gives Gson's object construction a new, empty ConcurrentHashMap on each construct call, so each
 * map it fills is its own instance.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashMapCreator implements ObjectConstructor {
    public final InstanceFactory provider;

    public ConcurrentHashMapCreator(InstanceFactory instanceFactory) {
        this.provider = instanceFactory;
    }

    @Override
    public Object construct() {
        return new ConcurrentHashMap();
    }
}
