/*
 * Gson adapter mapping StringBuffer to and from a JSON string, with JSON null and Java null mapped
 * to each other.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class StringBufferAdapter extends TypeAdapter<StringBuffer> {
    @Override
    public StringBuffer read(JsonReader jsonReader) throws IOException {
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }
        // nextString also accepts a number token, so 12 reads as the buffer "12".
        return new StringBuffer(jsonReader.nextString());
    }

    @Override
    public void write(JsonWriter jsonWriter, StringBuffer stringBuffer) throws IOException {
        jsonWriter.value(stringBuffer == null ? null : stringBuffer.toString());
    }
}
