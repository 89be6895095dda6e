/*
 * Checks that Md5Util.md5 gives known MD5 digests as lowercase hex for abc and the empty string,
 * and null for null.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class Md5UtilTest {
    @Test
    public void md5IsLowerCaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5Util.md5(""));
        assertNull(Md5Util.md5(null));
    }
}
