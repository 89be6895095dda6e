/*
 * Unchecked JSON error, a subtype of JsonParseException, built from a message, a message with a
 * cause, or a cause alone.
 */
package sharex;

import com.google.gson.JsonParseException;

public final class JsonException extends JsonParseException {
    public static final long serialVersionUID = 1;

    public JsonException(String message) {
        super(message);
    }

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonException(Throwable cause) {
        super(cause);
    }
}
