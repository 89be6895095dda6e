/*
 * Gson type adapter for BigDecimal that reads JSON null as null and any other token through its
 * text form, and writes the value back with the writer's Number overload.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.math.BigDecimal;

public final class BigDecimalAdapter extends TypeAdapter<BigDecimal> {

    @Override
    public BigDecimal read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextString also accepts number tokens, so both 1.50 and "1.50" parse; text that
        // BigDecimal rejects is wrapped in a JsonException.
        try {
            return new BigDecimal(reader.nextString());
        } catch (NumberFormatException e) {
            throw new JsonException(e);
        }
    }

    @Override
    public void write(JsonWriter writer, BigDecimal value) throws IOException {
        writer.value(value);
    }
}
