/*
 * Reads booleans leniently. JSON null gives null, a string is parsed with Boolean.parseBoolean so
 * "TRUE" is true and "yes" is false, and any other token must be a real boolean or nextBoolean
 * throws.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class BooleanTypeAdapter extends TypeAdapter<Boolean> {
    @Override
    public Boolean read(JsonReader reader) throws IOException {
        JsonToken peek = reader.peek();
        if (peek == JsonToken.NULL) {
            reader.nextNull();
            return null;
        } else if (peek == JsonToken.STRING) {
            return Boolean.valueOf(Boolean.parseBoolean(reader.nextString()));
        } else {
            return Boolean.valueOf(reader.nextBoolean());
        }
    }

    @Override
    public void write(JsonWriter writer, Boolean value) throws IOException {
        // A null value is written as JSON null.
        writer.value(value);
    }
}
