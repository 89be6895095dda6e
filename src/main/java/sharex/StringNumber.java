/*
 * Number whose value is kept as a decimal string and parsed again on every conversion. Equality
 * and hash use the string itself, so "1" and "1.0" are different values. Java serialisation writes
 * it as a BigDecimal.
 */
package sharex;

import java.math.BigDecimal;

public final class StringNumber extends Number {
    public final String value;

    public StringNumber(String value) {
        this.value = value;
    }

    @Override // java.lang.Number
    public double doubleValue() {
        return Double.parseDouble(this.value);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringNumber)) {
            return false;
        }
        String other = ((StringNumber) obj).value;
        if (this.value != other && !this.value.equals(other)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Number
    public float floatValue() {
        return Float.parseFloat(this.value);
    }

    @Override
    public int hashCode() {
        return this.value.hashCode();
    }

    @Override // java.lang.Number
    public int intValue() {
        // Tries int, then long, then BigDecimal. Example: "3000000000" overflows int; it parses as
        // a long and the cast truncates it to -1294967296. "1.5" reaches BigDecimal and gives 1.
        try {
            return Integer.parseInt(this.value);
        } catch (NumberFormatException e) {
            try {
                return (int) Long.parseLong(this.value);
            } catch (NumberFormatException e1) {
                return new BigDecimal(this.value).intValue();
            }
        }
    }

    @Override // java.lang.Number
    public long longValue() {
        try {
            // A fraction such as "2.9" fails Long.parseLong and becomes 2 through
            // BigDecimal.longValue.
            return Long.parseLong(this.value);
        } catch (NumberFormatException e) {
            return new BigDecimal(this.value).longValue();
        }
    }

    @Override // java.lang.Object
    public String toString() {
        return this.value;
    }

    /**
     * Serialisation stores a BigDecimal in place of this object, so deserialising gives a
     * BigDecimal, not a StringNumber.
     */
    private Object writeReplace() {
        return new BigDecimal(this.value);
    }
}
