/*
 * Converts between gson's streaming JSON tokens and this package's element tree. parse peeks once
 * to tell an empty document from a broken one, then read walks the tokens recursively, building
 * arrays and objects from their children. write walks a tree back out, choosing the writer call by
 * each element's kind. Numbers are kept as their text in a StringNumber rather than parsed at read
 * time.
 */
package sharex;

import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.MalformedJsonException;

import java.io.EOFException;
import java.io.IOException;
import java.util.Map;

/**
 * Reads and writes this package's JSON tree with gson's reader and writer.
 */
public final class Streams {
    /**
     * An empty document is JsonNull; malformed text is a JsonSyntaxException.
     */
    public static JsonElement parse(JsonReader reader) throws JsonParseException {
        // isEmpty turns false only after the first peek succeeds, so an EOFException there means
        // no content at all and gives JsonNull, while a later one means the document was cut
        // short.
        boolean isEmpty = true;
        try {
            reader.peek();
            isEmpty = false;
            return read(reader);
        } catch (EOFException e) {
            if (isEmpty) {
                return JsonNull.INSTANCE;
            }
            throw new JsonSyntaxException(e);
        } catch (MalformedJsonException | NumberFormatException e) {
            throw new JsonSyntaxException(e);
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    private static JsonElement read(JsonReader in) throws IOException {
        switch (in.peek()) {
            case STRING:
                return new JsonPrimitive(in.nextString());
            case NUMBER:
                // The number is wrapped from its text without converting it here, so its digits
                // are not rounded through a double.
                return new JsonPrimitive(new StringNumber(in.nextString()));
            case BOOLEAN:
                return new JsonPrimitive(in.nextBoolean());
            case NULL:
                in.nextNull();
                return JsonNull.INSTANCE;
            case BEGIN_ARRAY:
                JsonArray array = new JsonArray();
                in.beginArray();
                while (in.hasNext()) {
                    array.add(read(in));
                }
                in.endArray();
                return array;
            case BEGIN_OBJECT:
                JsonObject object = new JsonObject();
                in.beginObject();
                while (in.hasNext()) {
                    // The name is read before the recursive read because the reader hands out the
                    // name token first.
                    object.add(in.nextName(), read(in));
                }
                in.endObject();
                return object;
            // Tokens that cannot start a value, such as an END_ARRAY, land here.
            default:
                throw new IllegalArgumentException();
        }
    }

    public static void write(JsonElement element, JsonWriter writer) throws IOException {
        // A Java null is written the same way as JsonNull.
        if (element == null || element.isJsonNull()) {
            writer.nullValue();
        } else if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isNumber()) {
                writer.value(primitive.getAsNumber());
            } else if (primitive.isBoolean()) {
                writer.value(primitive.getAsBoolean());
            } else {
                writer.value(primitive.getAsString());
            }
        } else if (element.isJsonArray()) {
            writer.beginArray();
            for (JsonElement e : element.getAsJsonArray()) {
                write(e, writer);
            }
            writer.endArray();
        } else {
            writer.beginObject();
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                writer.name(e.getKey());
                write(e.getValue(), writer);
            }
            writer.endObject();
        }
    }
}
