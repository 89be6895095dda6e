/*
 * Stores a JSON object's members in insertion order. Adding a name again replaces its value, and
 * equality and hash depend only on the members.
 */
package sharex;

import com.google.gson.internal.LinkedTreeMap;

import java.util.Map;
import java.util.Set;

/**
 * Named members in insertion order; a null member is stored as JsonNull.INSTANCE.
 */
public final class JsonObject extends JsonElement {
    public final LinkedTreeMap<String, JsonElement> members = new LinkedTreeMap<>();

    public void add(String property, JsonElement value) {
        members.put(property, value == null ? JsonNull.INSTANCE : value);
    }

    public JsonElement get(String memberName) {
        // Gives null for an absent name, but JsonNull for a member that was added as null.
        return members.get(memberName);
    }

    public Set<Map.Entry<String, JsonElement>> entrySet() {
        return members.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof JsonObject && ((JsonObject) o).members.equals(members);
    }

    @Override
    public int hashCode() {
        return members.hashCode();
    }
}
