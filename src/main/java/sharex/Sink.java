package sharex;

import java.io.Closeable;
import java.io.IOException;
import java.io.Flushable;

/** Receives a stream of bytes. */
public interface Sink extends Closeable, Flushable {

  /** Removes {@code byteCount} bytes from {@code source} and appends them to this. */
  void write(Buffer source, long byteCount) throws IOException;

  /** Pushes all buffered bytes to their final destination. */
  @Override void flush() throws IOException;

  /** Returns the timeout for this sink. */
  Timeout timeout();

  /**
   * Pushes all buffered bytes to their final destination and releases the
   * resources held by this sink.
   */
  @Override void close() throws IOException;
}
