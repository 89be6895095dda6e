/*
 * Gson object constructor that returns a fresh empty LinkedHashMap on each call, so keys keep
 * insertion order.
 */
package sharex;

import com.google.gson.internal.ObjectConstructor;

import java.util.LinkedHashMap;

public class LinkedMapFactory implements ObjectConstructor {
	public final InstanceFactory factory;

	public LinkedMapFactory(InstanceFactory constructorFactory) {
		this.factory = constructorFactory;
	}

	@Override
	public Object construct() {
		return new LinkedHashMap();
	}
}
