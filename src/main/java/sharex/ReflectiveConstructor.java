package sharex;

import com.google.gson.Gson;
import com.google.gson.InstanceCreator;
import com.google.gson.internal.ObjectConstructor;

import java.lang.reflect.Type;

public class ReflectiveConstructor implements ObjectConstructor {

    public ReflectiveConstructor(final InstanceFactory constructors2,
                                 final Class rawType2,
                                 final Type type2) {
        this.constructors = constructors2;
        this.rawType = rawType2;
        this.type = type2;
        // One allocator is created per constructor and reused for every construct().
        this.allocator = UnsafeAllocator.create();
    }

    @Override
    public Object construct() {
        try {
            // Gson's UnsafeAllocator creates the instance without running any constructor, so
            // field initializers do not run.
            return this.allocator.newInstance(this.rawType);
        } catch (Exception e) {
            // Any allocation failure is rethrown with the type in the message and the original
            // cause attached.
            final StringBuilder append = new StringBuilder()
                .append("Unable to invoke no-args constructor for ")
                .append(this.type)
                .append(". ");
            final String substring = "Registering an InstanceCreator with Gson for this type may fix this problem.";
            throw new RuntimeException(append.append(substring).toString(), e);
        }
    }

    public final Class rawType;
    public final InstanceFactory constructors;
    public final Type type;
    public final UnsafeAllocator allocator;
}
