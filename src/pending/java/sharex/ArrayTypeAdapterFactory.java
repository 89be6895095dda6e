package sharex;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;

public final class ArrayTypeAdapterFactory implements TypeAdapterFactory {
    @Override
    public <T> TypeAdapter<T> create(Gson context, TypeToken<T> type) {
        Type t = type.getType();
        if (!(t instanceof GenericArrayType) && (!(t instanceof Class) || !((Class) t).isArray())) {
            return null;
        }
        Type componentType = GsonTypes.getArrayComponentType(t);
        TypeAdapter componentTypeAdapter = context.getAdapter(TypeToken.get(componentType));
        return new ArrayTypeAdapter<>(context, componentTypeAdapter, GsonTypes.getRawType(componentType));
    }
}
