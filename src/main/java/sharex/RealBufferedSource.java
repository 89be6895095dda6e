/*
 * Wraps a source and a buffer; close is idempotent, closing the source and clearing the buffer
 * only on the first call.
 */
package sharex;

import java.io.Closeable;
import java.io.IOException;

/**
 * A source with a buffer in front of it.
 */
public final class RealBufferedSource implements Closeable {
    public final Buffer buffer = new Buffer();
    public final Source source;
    public boolean closed;

    public RealBufferedSource(Source source) {
        this.source = source;
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        // Marked closed before source.close, so if that throws, a later close returns at once and
        // the buffer is not cleared.
        closed = true;
        source.close();
        buffer.clear();
    }

    @Override
    public String toString() {
        return "buffer(" + source + ")";
    }
}
