/*
 * Gson adapter that defers finding its real delegate until it first reads or writes, and can
 * short-circuit either direction: when nullRead is set, input values are skipped and read as null;
 * when nullWrite is set, every value is written as JSON null. The delegate is found through Gson's
 * getDelegateAdapter, skipping the given factory.
 */
package sharex;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class LazyTypeAdapter extends TypeAdapter {
    public TypeAdapter delegate;
    public final TypeAdapterFactory factory;
    public final boolean nullRead;
    public final boolean nullWrite;
    public final Gson resolver;
    public final TypeToken typeToken;

    public LazyTypeAdapter(TypeAdapterFactory exclusionPolicy, boolean skipRead, boolean skipWrite, Gson gson, TypeToken typeToken) {
        this.factory = exclusionPolicy;
        this.nullRead = skipRead;
        this.nullWrite = skipWrite;
        this.resolver = gson;
        this.typeToken = typeToken;
    }

    @Override
    public Object read(JsonReader jsonReader) throws IOException {
        if (this.nullRead) {
            jsonReader.skipValue();
            return null;
        }
        return getDelegate().read(jsonReader);
    }

    @Override
    public void write(JsonWriter jsonWriter, Object obj) throws IOException {
        if (this.nullWrite) {
            jsonWriter.nullValue();
        } else {
            getDelegate().write(jsonWriter, obj);
        }
    }

    // Resolves the delegate adapter on first use
    public final TypeAdapter getDelegate() {
        TypeAdapter typeAdapter = this.delegate;
        if (typeAdapter != null) {
            return typeAdapter;
        }
        // With both flags set this lookup never runs; otherwise the first result is cached in
        // delegate and reused.
        typeAdapter = this.resolver.getDelegateAdapter(this.factory, this.typeToken);
        this.delegate = typeAdapter;
        return typeAdapter;
    }
}
