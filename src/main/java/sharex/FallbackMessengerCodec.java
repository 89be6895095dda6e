/*
 * Messenger codec that tries the default codec first and falls back to Gson. decode parses
 * String.valueOf(msg) as JSON into clazz, and encode turns msg into a JSON string. When the
 * default codec returns null, a null message or a null Gson gives null.
 */
package sharex;

import com.google.gson.Gson;
import com.qihoo.messenger.internal.DefaultMessengerCodec;

public class FallbackMessengerCodec extends DefaultMessengerCodec {
    public final Gson fallbackCodec;

    public FallbackMessengerCodec(Gson fallbackCodec) {
        this.fallbackCodec = fallbackCodec;
    }

    @Override
    public <T> T decode(Object msg, Class<T> clazz) {
        T result = super.decode(msg, clazz);
        return result != null ? result : (T)(msg != null && this.fallbackCodec != null ? this.fallbackCodec.fromJson(String.valueOf(msg), clazz) : null);
    }

    @Override
    public Object encode(Object msg) {
        Object result = super.encode(msg);
        return result != null ? result : (msg != null && this.fallbackCodec != null ? this.fallbackCodec.toJson(msg) : null);
    }
}
