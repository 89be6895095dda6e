/*
 * Gson object constructor that returns a fresh empty TreeMap on each call, so keys are kept in
 * sorted order.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.TreeMap;

public  class SortedMapFactory implements ObjectConstructor {
	public final InstanceFactory factory;

	public SortedMapFactory(InstanceFactory constructorFactory) {
		this.factory = constructorFactory;
	}

	@Override
	public Object construct() {
		return new TreeMap();
	}
}
