/*
 * Bounds checks and range comparison on byte arrays for the byte-buffer classes.
 */
package sharex;

/**
 * Range checks shared by the byte-buffer classes.
 */
public final class Util {
    public static void checkOffsetAndCount(long size, long offset, long byteCount) {
        // OR-ing offset and byteCount is negative if either is; comparing size - offset avoids
        // overflow. Example: size 10, offset 4, count 7 fails.
        if ((offset | byteCount) < 0 || offset > size || size - offset < byteCount) {
            throw new ArrayIndexOutOfBoundsException(String.format("size=%s offset=%s byteCount=%s", size, offset, byteCount));
        }
    }

    public static boolean arrayRangeEquals(byte[] a, int aOffset, byte[] b, int bOffset, int byteCount) {
        for (int i = 0; i < byteCount; i++) {
            if (a[i + aOffset] != b[i + bOffset]) {
                return false;
            }
        }
        return true;
    }
}
