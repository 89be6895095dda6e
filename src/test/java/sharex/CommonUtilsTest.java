/*
 * Checks three CommonUtils helpers: parsing a query string into a Bundle, Base64 encoding, and
 * converting dp to pixels.
 */
package sharex;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    @Test
    public void parseQueryDecodesPairsAndKeepsBareKeys() {
        // Values are percent-decoded as UTF-8 and split only at the first '=', so d keeps its
        // trailing '=' signs. A key without '=' maps to an empty string, and the malformed e=%
        // does not stop f from being read.
        Bundle bundle = CommonUtils.parseQuery("a=1&b=x%20y&flag&c=%E4%BD%A0&d=YQ==&e=%&f=2");
        assertEquals("1", bundle.getString("a"));
        assertEquals("x y", bundle.getString("b"));
        assertEquals("", bundle.getString("flag"));
        assertEquals("\u4f60", bundle.getString("c"));
        assertEquals("YQ==", bundle.getString("d"));
        assertEquals("2", bundle.getString("f"));
        // A null query yields an empty Bundle.
        assertEquals(0, CommonUtils.parseQuery(null).size());
    }

    @Test
    public void encodeBase64PadsShortGroups() {
        assertEquals("TWFu", new String(CommonUtils.encodeBase64("Man".getBytes())));
        assertEquals("TWE=", new String(CommonUtils.encodeBase64("Ma".getBytes())));
        assertEquals("TQ==", new String(CommonUtils.encodeBase64("M".getBytes())));
        // These bytes produce + and /, so the standard alphabet is used rather than the URL-safe
        // one.
        assertEquals("+/8=", new String(CommonUtils.encodeBase64(new byte[] {(byte) 0xfb, (byte) 0xff})));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpToPxRoundsByDensity() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(20, CommonUtils.dpToPx(10, context));
    }
}
