package sharex;

import java.lang.reflect.Type;

/**
 * Converts a value to a JSON tree; typeOfSrc is the declared type.
 */
public interface JsonSerializer<T> {
    JsonElement serialize(T src, Type typeOfSrc, JsonSerializationContext context);
}
