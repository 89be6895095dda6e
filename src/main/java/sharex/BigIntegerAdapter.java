/*
 * Gson type adapter for BigInteger that reads JSON null as null and any other token through its
 * text form, and writes the value back with the writer's Number overload.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigInteger;

public final class BigIntegerAdapter extends TypeAdapter<BigInteger> {

    @Override
    public BigInteger read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            // nextString also accepts number tokens, so 42 and "42" both parse, while "12.5" is
            // not an integer and ends in a JsonException.
            return new BigInteger(reader.nextString());
        } catch (NumberFormatException e) {
            throw new JsonException(e);
        }
    }

    @Override
    public void write(JsonWriter writer, BigInteger value) throws IOException {
        writer.value(value);
    }
}
