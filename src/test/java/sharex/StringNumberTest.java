/*
 * Checks StringNumber, a Number that parses its text for each kind of value. It compares by text
 * alone and throws NumberFormatException on text that is not a number.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class StringNumberTest {
    @Test
    public void parsesTheTextForEachKindOfValue() {
        assertEquals(42, new StringNumber("42").intValue());
        // 4294967297 is 2^32 + 1, so intValue keeps the low 32 bits, which give 1. The fractions
        // 1.5 and 2.9 are cut toward zero.
        assertEquals(1, new StringNumber("4294967297").intValue());
        assertEquals(1, new StringNumber("1.5").intValue());
        assertEquals(4294967297L, new StringNumber("4294967297").longValue());
        assertEquals(2L, new StringNumber("2.9").longValue());
        assertEquals(2.5, new StringNumber("2.5").doubleValue(), 0);
        assertEquals("7", new StringNumber("7").toString());
    }

    @Test
    public void equalityIsTextual() {
        assertEquals(new StringNumber("1"), new StringNumber("1"));
        assertEquals(new StringNumber("1").hashCode(), new StringNumber("1").hashCode());
        assertNotEquals(new StringNumber("1"), new StringNumber("1.0"));
        assertNotEquals(new StringNumber("1"), Integer.valueOf(1));
    }

    @Test(expected = NumberFormatException.class)
    public void textThatIsNoNumberThrows() {
        new StringNumber("abc").intValue();
    }
}
