package sharex;

import java.io.IOException;

/**
 * Defers the lookup of the real adapter until the first read or write. Each flag makes its
 * direction skip the delegate entirely.
 */
public class LazyTypeAdapter extends Jc {
    public Jc delegate;
    public final ExclusionPolicy factory;
    public final boolean nullRead;
    public final boolean nullWrite;
    public final rc resolver;
    public final Ke typeToken;

    public LazyTypeAdapter(ExclusionPolicy exclusionPolicy, boolean skipRead, boolean skipWrite, rc gson, Ke typeToken) {
        this.factory = exclusionPolicy;
        this.nullRead = skipRead;
        this.nullWrite = skipWrite;
        this.resolver = gson;
        this.typeToken = typeToken;
    }

    @Override
    public Object a(Me jsonReader) {
        // With nullRead set, this returns null and never resolves the delegate.
        if (this.nullRead) {
            jsonReader.K();
            return null;
        }
        return getDelegate().a(jsonReader);
    }

    @Override
    public void a(Oe jsonWriter, Object obj) throws IOException {
        if (this.nullWrite) {
            jsonWriter.v();
        } else {
            getDelegate().a(jsonWriter, obj);
        }
    }

    // Resolves the delegate adapter on first use
    public final Jc getDelegate() {
        Jc typeAdapter = this.delegate;
        if (typeAdapter != null) {
            return typeAdapter;
        }
        // The result is stored so later calls skip the lookup.
        typeAdapter = this.resolver.a(this.factory, this.typeToken);
        this.delegate = typeAdapter;
        return typeAdapter;
    }
}
