/*
 * Static helpers that parse a URL query into a Bundle, hash the first signing certificate of an
 * installed package, convert dp to pixels and Base64-encode bytes with the shared alphabet. No
 * method keeps state between calls; the two static tables are filled when the class loads.
 */
package sharex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class CommonUtils {

    public static char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();
    public static byte[] DECODE_TABLE = new byte[256];

    static {
        // Every byte value starts at -1, meaning not in the alphabet; the loops below then give
        // three contiguous ranges the indices 0 to 25, 26 to 51 and 52 to 61, and two single
        // entries get 62 and 63.
        for (int i = 0; i < 256; i++) {
            DECODE_TABLE[i] = -1;
        }
        for (int i2 = 65; i2 <= 90; i2++) {
            DECODE_TABLE[i2] = (byte) (i2 - 65);
        }
        for (int i3 = 97; i3 <= 122; i3++) {
            DECODE_TABLE[i3] = (byte) ((i3 + 26) - 97);
        }
        for (int i4 = 48; i4 <= 57; i4++) {
            DECODE_TABLE[i4] = (byte) ((i4 + 52) - 48);
        }
        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
    }

    /**
     * Splits on "&" and URL-decodes key and value as UTF-8; a repeated key keeps its last value, a
     * token without "=" maps to "", and null input gives an empty Bundle. Example: "a=1&b=x%3Dy&c"
     * gives a="1", b="x=y", c="".
     */
    public static Bundle parseQuery(String queryString) {
        Bundle bundle = new Bundle();
        if (queryString != null) {
            for (String token : queryString.split("&")) {
                // Only the first "=" splits, so a value may hold more.
                String[] values = token.split("=", 2);
                try {
                    if (values.length == 2) {
                        bundle.putString(URLDecoder.decode(values[0], "UTF-8"), URLDecoder.decode(values[1], "UTF-8"));
                    } else if (values.length == 1) {
                        bundle.putString(URLDecoder.decode(values[0], "UTF-8"), "");
                    }
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    // A malformed escape drops only its own parameter.
                    e.printStackTrace();
                }
            }
        }
        return bundle;
    }

    public static String getSignatureHash(Context context, String packageName) {
        try {
            // Any failure, whether a missing package, no signatures or an exception while hashing,
            // ends in null instead of an exception.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 64);
            if (info == null || info.signatures == null || info.signatures.length <= 0) {
                return null;
            }
            // Only the first signature is hashed, and Digests.digestToHex itself returns null when
            // hashing fails.
            return Digests.digestToHex(info.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e2) {
            e2.printStackTrace();
            return null;
        }
    }

    public static int dpToPx(int dpi, Context c) {
        // Adding 0.5 before the int cast rounds positive values to nearest: density 2.625 and 10
        // dp give 26.25 + 0.5 = 26.75, cast to 26.
        return (int) ((c.getResources().getDisplayMetrics().density * ((float) dpi)) + 0.5f);
    }

    // Base64-encodes the input; index 64 of the alphabet is the padding character.
    public static byte[] encodeBase64(byte[] in) {
        int result;
        int result2;
        // Each 3-byte group, complete or not, becomes 4 output bytes: 4 input bytes give
        // ((4+2)/3)*4 = 8.
        byte[] out = new byte[(((in.length + 2) / 3) * 4)];
        int oPos = 0;
        int iPos = 0;
        while (iPos < in.length) {
            int i0 = in[iPos] & 255;
            int i1 = iPos + 1;
            int i = in.length;
            boolean haveFs1 = true;
            if (i1 < i) {
                result = in[iPos + 1] & 255;
            } else {
                result = 0;
            }
            int i2 = result;
            int i3 = iPos + 2;
            if (i3 >= in.length) {
                haveFs1 = false;
            }
            // Packs up to three bytes into a 24-bit value, with absent bytes read as 0; the
            // characters are then written right to left, 6 bits at a time.
            int i4 = i0 << 8;
            if (haveFs1) {
                result2 = in[iPos + 2] & 255;
            } else {
                result2 = 0;
            }
            int i5 = i4 | i2;
            int i6 = i5 << 8;
            int i7 = i6 | result2;
            // A missing third byte pads the last character, and a missing second byte also pads
            // the third; the single byte 0x4D gives the value 0x4D0000 and the output "TQ==".
            out[oPos + 3] = (byte) ALPHABET[haveFs1 ? i7 & 63 : 64];
            int i8 = i7 >> 6;
            out[oPos + 2] = (byte) ALPHABET[i1 < in.length ? i8 & 63 : 64];
            int x = i8 >> 6;
            out[oPos + 1] = (byte) ALPHABET[x & 63];
            out[oPos + 0] = (byte) ALPHABET[(x >> 6) & 63];
            iPos += 3;
            oPos += 4;
        }
        return out;
    }

}
