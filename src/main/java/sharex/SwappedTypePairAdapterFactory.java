/*
 * Gson factory that serves one adapter for exactly two raw types, matched by identity, so
 * subclasses and other types get null and Gson tries the next factory. toString lists firstType
 * before secondType.
 */
package sharex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public final class SwappedTypePairAdapterFactory implements TypeAdapterFactory {
    public final Class firstType;
    public final Class secondType;
    public final TypeAdapter adapter;

    public SwappedTypePairAdapterFactory(Class firstType, Class secondType, TypeAdapter adapter) {
        this.firstType = firstType;
        this.secondType = secondType;
        this.adapter = adapter;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class rawType = type.getRawType();
        // Type arguments are ignored: if List is a matched type, List<String> and List<Integer>
        // both get the adapter.
        return rawType == this.firstType ? this.adapter : (rawType == this.secondType ? this.adapter : null);
    }

    @Override
    public String toString() {
        return "Factory[type=" + this.firstType.getName() + "+" + this.secondType.getName() + ",adapter=" + this.adapter + "]";
    }
}
