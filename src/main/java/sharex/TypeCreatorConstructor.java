/*
 * Gson object constructor that hands each construct call to one InstanceCreator, passing it the
 * exact Type it was built with, so the creator sees the full, possibly generic, type.
 */
package sharex;

import com.google.gson.InstanceCreator;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

/**
 * Asks the creator registered for the exact type.
 */
public class TypeCreatorConstructor implements ObjectConstructor {
    public final InstanceFactory provider;
    public final InstanceCreator<?> creator;
    public final Type type;

    public TypeCreatorConstructor(InstanceFactory instanceFactory, InstanceCreator<?> creator, Type type) {
        this.provider = instanceFactory;
        this.creator = creator;
        this.type = type;
    }

    @Override
    public Object construct() {
        return creator.createInstance(type);
    }
}
