/*
 * Gives Gson's object construction a new, empty ConcurrentSkipListMap on each construct call; its
 * keys stay sorted in their natural order.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.concurrent.ConcurrentSkipListMap;

public class ConcurrentSkipListMapCreator implements ObjectConstructor {
    public final InstanceFactory provider;

    public ConcurrentSkipListMapCreator(InstanceFactory instanceFactory) {
        this.provider = instanceFactory;
    }

    @Override
    public Object construct() {
        return new ConcurrentSkipListMap();
    }
}
