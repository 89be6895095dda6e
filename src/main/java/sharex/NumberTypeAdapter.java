/*
 * Gson adapter that reads JSON numbers as their literal text wrapped in a StringNumber, and writes
 * any Number back through JsonWriter.
 */
package sharex;

import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class NumberTypeAdapter extends TypeAdapter<Number> {

        public NumberTypeAdapter()
        {
        }

        @Override
        public Number read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                // nextString also accepts a quoted string token, so "12" and 12 both read. A
                // boolean or object token throws IllegalStateException, which is not wrapped.
                return new StringNumber(in.nextString());
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        @Override 
        public void write(JsonWriter out, Number value) throws IOException {
                out.value(value);
        }
}
