/*
 * Gson factory that claims every type assignable to the given class, meaning the class itself and
 * all its subtypes, and returns null for anything else so Gson tries later factories. For a match,
 * it builds a TypeCheckingAdapter from this factory and the requested raw type.
 */
package sharex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class HierarchyTypeAdapterFactory implements TypeAdapterFactory {
    public final Class type;
    public final TypeAdapter typeAdapter;

    public HierarchyTypeAdapterFactory(Class type, TypeAdapter typeAdapter) {
        this.type = type;
        this.typeAdapter = typeAdapter;
    }

    @Override
    public <T2> TypeAdapter<T2> create(Gson gson, TypeToken<T2> typeToken) {
        Class<? super T2> rawType = typeToken.getRawType();
        // With Number as the type, Integer matches and String does not.
        if (this.type.isAssignableFrom(rawType)) {
            return new TypeCheckingAdapter(this, rawType);
        }
        return null;
    }

    @Override
    public String toString() {
        return "Factory[typeHierarchy=" + this.type.getName() + ",adapter=" + this.typeAdapter + "]";
    }
}
