/*
 * Gson object constructor that returns a new empty LinkedHashSet on each call, so elements read
 * keep their insertion order and duplicates collapse.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashSet;

public class LinkedHashSetFactory implements ObjectConstructor {
    public final InstanceFactory provider;

    public LinkedHashSetFactory(InstanceFactory instanceFactory) {
        this.provider = instanceFactory;
    }

    @Override
    public Object construct() {
        return new LinkedHashSet();
    }
}
