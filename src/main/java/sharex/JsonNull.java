/*
 * JSON null element. All JsonNull objects are equal and share one hash code, so one made with the
 * deprecated constructor is interchangeable with INSTANCE.
 */
package sharex;

public final class JsonNull extends JsonElement {
    public static final JsonNull INSTANCE = new JsonNull();

    @Deprecated
    public JsonNull() {
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof JsonNull);
    }

    @Override
    public int hashCode() {
        return JsonNull.class.hashCode();
    }
}
