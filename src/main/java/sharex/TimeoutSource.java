/*
 * Wraps a Source so each read and close runs between timeout.enter and timeout.exit, in the same
 * way as TimeoutSink. Success ends with exit(true); an IOException is replaced by the result of
 * exit(e), and any throwable leaving the inner block also triggers exit(false) before it
 * propagates. read returns the wrapped source's count unchanged.
 */
package sharex;

import java.io.IOException;

public class TimeoutSource implements Source {
    public final AsyncTimeout timeout;
    public final Source source;

    public TimeoutSource(AsyncTimeout timeout, Source source) {
        this.timeout = timeout;
        this.source = source;
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        this.timeout.enter();
        long result;
        try {
            try {
                result = this.source.read(sink, byteCount);
            } catch (IOException e) {
                throw this.timeout.exit(e);
            }
        } catch (Throwable e) {
            this.timeout.exit(false);
            throw e;
        }
        // exit(true) runs after the read, and its result is kept so it can be returned afterwards.
        this.timeout.exit(true);
        return result;
    }

    @Override
    public void close() throws IOException {
        this.timeout.enter();
        try {
            try {
                this.source.close();
            } catch (IOException e) {
                throw this.timeout.exit(e);
            }
        } catch (Throwable e) {
            this.timeout.exit(false);
            throw e;
        }
        this.timeout.exit(true);
    }

    @Override
    public Timeout timeout() {
        return this.timeout;
    }

    @Override
    public String toString() {
        return "AsyncTimeout.source(" + this.source + ")";
    }
}
