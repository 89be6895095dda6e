/*
 * Wraps a single Boolean, Number or String. The is-checks test the value's class, and the getters
 * convert between types when called.
 */
package sharex;

/**
 * A string, number or boolean. Numbers read from text are kept as StringNumber.
 */
public final class JsonPrimitive extends JsonElement {
    public final Object value;

    public JsonPrimitive(Boolean value) {
        this.value = value;
    }

    public JsonPrimitive(Number value) {
        this.value = value;
    }

    public JsonPrimitive(String value) {
        this.value = value;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isString() {
        return value instanceof String;
    }

    public Number getAsNumber() {
        // A string is wrapped in a StringNumber rather than parsed here, and a Boolean fails the
        // cast.
        return value instanceof String ? new StringNumber((String) value) : (Number) value;
    }

    public boolean getAsBoolean() {
        // Other values go through their text, so "TRUE" gives true and the number 1 gives false.
        return isBoolean() ? (Boolean) value : Boolean.parseBoolean(getAsString());
    }

    public String getAsString() {
        return value.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Compares the wrapped objects, so Integer 1 and Long 1 are not equal.
        return o == this || o instanceof JsonPrimitive && ((JsonPrimitive) o).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
