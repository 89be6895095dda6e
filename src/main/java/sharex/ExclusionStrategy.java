/*
 * Pair of checks that decide whether a reflected field or a whole class is skipped.
 */
package sharex;

public interface ExclusionStrategy {
    boolean shouldSkipField(ReflectedField f);

    boolean shouldSkipClass(Class<?> clazz);
}
