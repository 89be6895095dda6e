/*
 * Gson object constructor whose construct returns a new empty raw TreeSet each call, ordered by
 * its elements' natural ordering.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeSet;

public class TreeSetCreator implements ObjectConstructor {
    public final InstanceFactory provider;

    public TreeSetCreator(InstanceFactory instanceFactory) {
        this.provider = instanceFactory;
    }

    @Override
    public Object construct() {
        return new TreeSet();
    }
}
