/*
 * Wraps a byte array and gives only read access to it. of and toByteArray copy, while the public
 * constructor keeps the array it is given. Equality compares length, then content through
 * rangeEquals, and the hash is computed from the content on first use and then kept.
 */
package sharex;

import java.util.Arrays;

/**
 * An immutable run of bytes.
 */
public class ByteString {
    final byte[] data;
    /**
     * Zero means not yet computed, so content whose hash really is zero is hashed again on each
     * call.
     */
    transient int hashCode;

    public ByteString(byte[] data) {
        this.data = data;
    }

    public static ByteString of(byte... data) {
        return new ByteString(data.clone());
    }

    public String hex() {
        return HexEncoder.encode(data);
    }

    public int size() {
        return data.length;
    }

    public byte getByte(int pos) {
        return data[pos];
    }

    public byte[] toByteArray() {
        return data.clone();
    }

    public ByteString substring(int beginIndex, int endIndex) {
        if (beginIndex < 0 || endIndex > data.length || endIndex < beginIndex) {
            throw new IllegalArgumentException("beginIndex=" + beginIndex + " endIndex=" + endIndex);
        }
        // The full range returns this same instance and any other range copies; e.g. substring(1,
        // 3) of five bytes gives a new two-byte string.
        return beginIndex == 0 && endIndex == data.length ? this : new ByteString(Arrays.copyOfRange(data, beginIndex, endIndex));
    }

    public boolean rangeEquals(int offset, ByteString other, int otherOffset, int byteCount) {
        // Hands the check to other's array overload with the roles swapped, so bounds are checked
        // against both arrays.
        return other.rangeEquals(otherOffset, data, offset, byteCount);
    }

    public boolean rangeEquals(int offset, byte[] other, int otherOffset, int byteCount) {
        // Bad bounds give false rather than an exception; e.g. offset 3 with byteCount 4 on five
        // bytes fails because 3 is more than 5 minus 4.
        return offset >= 0 && offset <= data.length - byteCount
                && otherOffset >= 0 && otherOffset <= other.length - byteCount
                && Util.arrayRangeEquals(data, offset, other, otherOffset, byteCount);
    }

    @Override
    public boolean equals(Object o) {
        return o == this || o instanceof ByteString && ((ByteString) o).size() == data.length
                && ((ByteString) o).rangeEquals(0, data, 0, data.length);
    }

    @Override
    public int hashCode() {
        int result = hashCode;
        return result != 0 ? result : (hashCode = Arrays.hashCode(data));
    }

    @Override
    public String toString() {
        return "[hex=" + hex() + "]";
    }
}
