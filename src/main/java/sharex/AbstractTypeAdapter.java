package sharex;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Subclasses implement read(JsonReader); the shared static instance starts null and is never assigned in
 * this class.
 */
public abstract class AbstractTypeAdapter {
    public static AbstractTypeAdapter instance;

    public abstract void read(JsonReader reader) throws IOException;
}
