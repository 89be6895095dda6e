package sharex;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream over bufferedSource. While bufferedSource.c is set, every call except close throws
 * IOException.
 */
public class SourceInputStream extends InputStream {
    public final Ri bufferedSource;

    public SourceInputStream(Ri bufferedSource) {
        this.bufferedSource = bufferedSource;
    }

    @Override
    public int read() throws IOException {
        if (this.bufferedSource.c) {
            throw new IOException("closed");
        } else if (this.bufferedSource.a.c == 0 && this.bufferedSource.b.read(this.bufferedSource.a, 8192) == -1) {
            return -1;
        } else {
            // & 255 maps byte -1 to 255, so -1 stays reserved for end of stream.
            return this.bufferedSource.a.readByte() & 255;
        }
    }

    @Override
    public int read(byte[] data, int offset, int byteCount) throws IOException {
        if (this.bufferedSource.c) {
            throw new IOException("closed");
        }
        Zi.a(data.length, offset, byteCount);
        // When a.c is 0, first reads up to 8192 bytes from b into a. A result of -1 there ends the
        // stream.
        if (this.bufferedSource.a.c == 0 && this.bufferedSource.b.read(this.bufferedSource.a, 8192) == -1) {
            return -1;
        }
        return this.bufferedSource.a.a(data, offset, byteCount);
    }

    @Override
    public int available() throws IOException {
        if (this.bufferedSource.c) {
            throw new IOException("closed");
        }
        // Capped at Integer.MAX_VALUE to fit the int return type.
        return (int) Math.min(this.bufferedSource.a.c, 2147483647L);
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
