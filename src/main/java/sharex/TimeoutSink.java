/*
 * Wraps a Sink so that each write, flush and close runs between timeout.enter and timeout.exit.
 * Success ends with exit(true). An IOException from the wrapped sink is replaced by what exit(e)
 * returns, and that throwable, like any other, then passes through exit(false) before it
 * propagates. write splits large requests into timed chunks.
 */
package sharex;

import java.io.IOException;

public class TimeoutSink implements Sink {
    public final AsyncTimeout timeout;
    public final Sink sink;

    public TimeoutSink(AsyncTimeout timeout, Sink sink) {
        this.timeout = timeout;
        this.sink = sink;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        // Fails unless byteCount fits within the buffer's size.
        Util.checkOffsetAndCount(source.size, 0L, byteCount);
        while (byteCount > 0) {
            long toWrite = 0;
            Segment s = source.head;
            // Collect whole segments up to 64 KiB per timed write.
            while (true) {
                if (toWrite < 65536) {
                    toWrite += s.limit - s.pos;
                    if (toWrite >= byteCount) {
                        toWrite = byteCount;
                        break;
                    }
                    s = s.next;
                } else {
                    break;
                }
            }
            this.timeout.enter();
            try {
                try {
                    this.sink.write(source, toWrite);
                } catch (IOException e) {
                    // The replacement exception also reaches the outer catch, so exit(false) runs
                    // after exit(e).
                    throw this.timeout.exit(e);
                }
            } catch (Throwable e) {
                this.timeout.exit(false);
                throw e;
            }
            // The remaining count drops only after a successful write, so the loop ends exactly at
            // zero.
            byteCount -= toWrite;
            this.timeout.exit(true);
        }
    }

    @Override
    public void flush() throws IOException {
        this.timeout.enter();
        try {
            try {
                this.sink.flush();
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
    public void close() throws IOException {
        this.timeout.enter();
        try {
            try {
                this.sink.close();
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
        return "AsyncTimeout.sink(" + this.sink + ")";
    }
}
