/*
 * Gson factory that supplies adapters for array types, both array classes such as String[] and
 * generic arrays such as List<String>[], and returns null for any other type so Gson tries other
 * factories. For an array, it gets the component type's adapter from the same Gson and wraps it in
 * ArrayTypeAdapter together with the component's raw class.
 */
package sharex;

import com.google.gson.internal.$Gson$Types;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.ArrayTypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public final class ArrayTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
        Type t = type.getType();
        if (!(t instanceof GenericArrayType) && (!(t instanceof Class) || !((Class) t).isArray())) {
            return null;
        }
        Type componentType = $Gson$Types.getArrayComponentType(t);
        TypeAdapter componentTypeAdapter = context.getAdapter(TypeToken.get(componentType));
        return new ArrayTypeAdapter<>(context, componentTypeAdapter, $Gson$Types.getRawType(componentType));
    }
}
