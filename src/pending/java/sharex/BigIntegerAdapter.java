package sharex;

import java.io.IOException;
import java.math.BigInteger;

public final class BigIntegerAdapter extends TypeAdapter<BigInteger> {

    @Override
    public BigInteger read(JsonReader reader) {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        try {
            return new BigInteger(reader.nextString());
        } catch (NumberFormatException e) {
            throw new JsonParseException2(e);
        }
    }

    @Override
    public void write(JsonWriter writer, BigInteger value) throws IOException {
        writer.value(value);
    }
}
