/*
 * Wraps the owner factory's adapter. Values are written unchanged, and on read each non-null value
 * must be an instance of expectedType.
 */
package sharex;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TypeCheckingAdapter extends TypeAdapter {
    public final Class expectedType;
    /**
     * owner.typeAdapter is read on every call, not copied at construction.
     */
    public final HierarchyTypeAdapterFactory owner;

    public TypeCheckingAdapter(HierarchyTypeAdapterFactory owner, Class expectedType) {
        this.owner = owner;
        this.expectedType = expectedType;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        // null passes. Any other value not of expectedType throws JsonException.
        Object value = this.owner.typeAdapter.read(reader);
        if (value != null && !this.expectedType.isInstance(value)) {
            throw new JsonException("Expected a " + this.expectedType.getName() + " but was " + value.getClass().getName());
        } else {
            return value;
        }
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        // Writing does no type check; the value goes straight to the owner's adapter.
        this.owner.typeAdapter.write(writer, value);
    }
}
