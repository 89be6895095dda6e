/*
 * Hashes a string's bytes, taken in the platform default charset, with MD5 and hex-encodes the
 * digest; any exception, including one from a null input, yields null.
 */
package sharex;

import java.security.MessageDigest;

public class Md5Util 
{
    public static String md5(String value)
    {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes());
            return HexEncoder.encode(md.digest());
        } catch (Exception e) {
        }
        return null;
    }
}
