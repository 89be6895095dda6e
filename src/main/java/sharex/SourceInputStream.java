package sharex;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over bufferedSource. While bufferedSource.closed is set, every call except close throws
 * IOException.
 */
public class SourceInputStream extends InputStream {
    public final RealBufferedSource bufferedSource;

    public SourceInputStream(RealBufferedSource bufferedSource) {
        this.bufferedSource = bufferedSource;
    }

    @Override
    public int read() throws IOException {
        if (this.bufferedSource.closed) {
            throw new IOException("closed");
        } else if (this.bufferedSource.buffer.size == 0 && this.bufferedSource.source.read(this.bufferedSource.buffer, 8192) == -1) {
            return -1;
        } else {
            // & 255 maps byte -1 to 255, so -1 stays reserved for end of stream.
            return this.bufferedSource.buffer.readByte() & 255;
        }
    }

    @Override
    public int read(byte[] data, int offset, int byteCount) throws IOException {
        if (this.bufferedSource.closed) {
            throw new IOException("closed");
        }
        Util.checkOffsetAndCount(data.length, offset, byteCount);
        // When the buffer is empty, first reads up to 8192 bytes from the source into it. A result of -1 there ends the
        // stream.
        if (this.bufferedSource.buffer.size == 0 && this.bufferedSource.source.read(this.bufferedSource.buffer, 8192) == -1) {
            return -1;
        }
        return this.bufferedSource.buffer.read(data, offset, byteCount);
    }

    @Override
    public int available() throws IOException {
        if (this.bufferedSource.closed) {
            throw new IOException("closed");
        }
        // Capped at Integer.MAX_VALUE to fit the int return type.
        return (int) Math.min(this.bufferedSource.buffer.size, Integer.MAX_VALUE);
    }

    @Override
    public void close() throws IOException {
        this.bufferedSource.close();
    }

    @Override
    public String toString() {
        return this.bufferedSource + ".inputStream()";
    }
}
