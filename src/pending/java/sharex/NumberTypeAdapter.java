package sharex;

import java.io.IOException;

public final class NumberTypeAdapter extends TypeAdapter<Number> {

        public NumberTypeAdapter()
        {
        }

        @Override
        public Number read(JsonReader in) {
            // A JSON null is consumed and returned as null.
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            try {
                return in.z();
            } catch (NumberFormatException e) {
                // A malformed number surfaces as a JsonSyntaxException.
                throw new JsonSyntaxException(e);
            }
        }

        @Override 
        public void write(JsonWriter out, Number value) throws IOException {
                out.value(value);
        }
}
