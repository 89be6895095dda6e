package sharex;

import java.io.IOException;
import java.math.BigDecimal;

public final class BigDecimalAdapter extends TypeAdapter<BigDecimal> {

    @Override
    public BigDecimal read(JsonReader reader) {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            return new BigDecimal(reader.nextString());
        } catch (NumberFormatException e) {
            throw new JsonParseException2(e);
        }
    }

    @Override
    public void write(JsonWriter writer, BigDecimal value) throws IOException {
        writer.value(value);
    }
}
