package sharex;

import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

/**
 * Asks the creator registered for the raw class.
 */
public class RawTypeCreatorConstructor extends TypeCreatorConstructor {
    public RawTypeCreatorConstructor(InstanceFactory instanceFactory, InstanceCreator<?> creator, Type type) {
        super(instanceFactory, creator, type);
    }
}
