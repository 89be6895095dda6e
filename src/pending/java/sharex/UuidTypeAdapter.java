package sharex;

import java.io.IOException;
import java.util.UUID;

public final class UuidTypeAdapter extends Jc<UUID> {
    @Override
    public UUID a(Me reader) {
        // On an Ne.NULL token, B() is called and null is returned, so null UUIDs round-trip.
        if (reader.E() == Ne.NULL) {
            reader.B();
            return null;
        }
        // UUID.fromString throws IllegalArgumentException on malformed text.
        return UUID.fromString(reader.C());
    }

    @Override
    public void a(Oe writer, UUID uuid) throws IOException {
        writer.e(uuid == null ? null : uuid.toString());
    }
}
