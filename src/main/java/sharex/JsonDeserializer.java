package sharex;

import java.lang.reflect.Type;

/**
 * Callback that turns a parsed JSON element into a value of type T.
 */
public interface JsonDeserializer<T> {
    T deserialize(JsonElement json, Type typeOfT, DeserializationContext context);
}
