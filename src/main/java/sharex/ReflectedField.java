/*
 * Wraps one reflected Field, passing it to Preconditions.checkNotNull before storing it.
 */
package sharex;

import java.lang.reflect.Field;

public final class ReflectedField {
    public final Field field;

    public ReflectedField(Field field) {
        Preconditions.checkNotNull(field);
        this.field = field;
    }

}
