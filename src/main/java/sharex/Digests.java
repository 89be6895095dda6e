package sharex;

import java.security.MessageDigest;

/**
 * Single static helper that turns a byte array into a hex string through MessageDigest, looking up
 * each character in the HEX_DIGITS table by nibble value.
 */
public final class Digests {
    public static final char[] HEX_DIGITS = {};

    // Hex-encodes the first 16 bytes of the digest of the given bytes; null on failure.
    public static String digestToHex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(bytes);
            byte[] digestBytes = digest.digest();
            char[] hexChars = new char[32];
            int index = 0;
            // Each byte fills two slots, high nibble first, so 0xA3 writes HEX_DIGITS[10] and then
            // HEX_DIGITS[3]; a digest shorter than 16 bytes raises an index error that the catch
            // turns into null.
            for (int i = 0; i < 16; i++) {
                byte digestByte = digestBytes[i];
                int j = index + 1;
                hexChars[index] = HEX_DIGITS[(digestByte >>> 4) & 15];
                index = j + 1;
                hexChars[j] = HEX_DIGITS[digestByte & 15];
            }
            return new String(hexChars);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
