/*
 * Ordered list of JSON elements that stores a null added element as JsonNull.INSTANCE, so
 * iteration never yields null. Equality and hash code follow the element list, so two arrays with
 * equal elements in the same order are equal.
 */
package sharex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class JsonArray extends JsonElement implements Iterable<JsonElement> {
    public final List<JsonElement> elements = new ArrayList();

    public void add(JsonElement element) {
        if (element == null) {
            element = JsonNull.INSTANCE;
        }

        this.elements.add(element);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof JsonArray && ((JsonArray)o).elements.equals(this.elements);
    }

    @Override
    public int hashCode() {
        return this.elements.hashCode();
    }

    @Override
    public Iterator<JsonElement> iterator() {
        return this.elements.iterator();
    }
}
