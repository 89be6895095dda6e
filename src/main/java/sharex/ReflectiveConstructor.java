/*
 * Gson object constructor that creates instances of rawType through an UnsafeAllocator. The
 * allocator is obtained once, in the constructor, and reused on every construct call.
 */
package sharex;

import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

public class ReflectiveConstructor implements ObjectConstructor {

    public ReflectiveConstructor(final InstanceFactory constructors,
                                 final Class rawType,
                                 final Type type) {
        this.constructors = constructors;
        this.rawType = rawType;
        this.type = type;
        this.allocator = UnsafeAllocator.create();
    }

    @Override
    public Object construct() {
        try {
            return this.allocator.newInstance(this.rawType);
        } catch (Exception e) {
            throw new RuntimeException("Unable to invoke no-args constructor for " + this.type + ". "
                + "Registering an InstanceCreator with Gson for this type may fix this problem.", e);
        }
    }

    public final Class rawType;
    public final InstanceFactory constructors;
    public final Type type;
    public final UnsafeAllocator allocator;
}
