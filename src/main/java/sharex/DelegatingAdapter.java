/*
 * A Gson TypeAdapter that uses a custom serializer or deserializer when one is given, and
 * otherwise defers to the adapter Gson would pick next for the same type. read parses the whole
 * JSON value into a tree before deserializing, and write streams out the tree the serializer
 * builds. Each direction falls back on its own, so either custom half may be null.
 */
package sharex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DelegatingAdapter<T> extends TypeAdapter<T> {
	private final class Callbacks implements JsonSerializationContext, DeserializationContext {
		public Callbacks() {
		}
	}

	public final JsonDeserializer<T> deserializer;

	public TypeAdapter<T> delegate;

	public final JsonSerializer<T> serializer;

	public final DelegatingAdapter<T>.Callbacks callbacks;

	public final Gson constructorFactory;

	public final TypeToken<T> typeToken;

	public final TypeAdapterFactory excluder;

	public DelegatingAdapter(JsonSerializer<T> serializer,
			JsonDeserializer<T> deserializer, Gson constructorFactory,
			TypeToken<T> phantomTypeToken, TypeAdapterFactory skipPast) {
		this.callbacks = new Callbacks();
		this.serializer = serializer;
		this.deserializer = deserializer;
		this.constructorFactory = constructorFactory;
		this.typeToken = phantomTypeToken;
		this.excluder = skipPast;
	}

	@Override
	public T read(JsonReader in) throws IOException {
		if (this.deserializer == null) {
			return this.getDelegate().read(in);
		}
		JsonElement value = Streams.parse(in);
		// A JSON null becomes null without calling the deserializer.
		if (value.isJsonNull()) {
			return null;
		}
		T result = this.deserializer.deserialize(value, this.typeToken.getType(),
				this.callbacks);
		return result;
	}

	@Override
	public void write(JsonWriter out, T value) throws IOException {
		if (this.serializer == null) {
			this.getDelegate().write(out, value);
		} else if (value == null) {
			out.nullValue();
		} else {
			JsonElement tree = this.serializer.serialize(value,
					this.typeToken.getType(), this.callbacks);
			Streams.write(tree, out);
		}
	}

	public final TypeAdapter<T> getDelegate() {
		TypeAdapter<T> d = this.delegate;
		// The delegate is looked up on first use and cached; skipping past the given factory keeps
		// the lookup from returning this adapter's own factory.
		if (d == null) {
			this.delegate = d = this.constructorFactory.getDelegateAdapter(
					this.excluder, this.typeToken);
		}
		return d;
	}
}
