/*
 * Gson type adapter that reads a JSON string or number into a new StringBuilder and writes its
 * text back, with null staying null in both directions.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class StringBuilderAdapter extends TypeAdapter<StringBuilder> {

    @Override
    public StringBuilder read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return new StringBuilder(reader.nextString());
    }

    @Override
    public void write(JsonWriter writer, StringBuilder value) throws IOException {
        writer.value(value == null ? null : value.toString());
    }
}
