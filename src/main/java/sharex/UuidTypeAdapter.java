package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.UUID;

public final class UuidTypeAdapter extends TypeAdapter<UUID> {
    @Override
    public UUID read(JsonReader reader) throws IOException {
        // On a JsonToken.NULL token, nextNull() is called and null is returned, so null UUIDs
        // round-trip.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on malformed text.
        return UUID.fromString(reader.nextString());
    }

    @Override
    public void write(JsonWriter writer, UUID uuid) throws IOException {
        writer.value(uuid == null ? null : uuid.toString());
    }
}
