/*
 * Holds one process-wide flag, false until some code sets it.
 */
package sharex;

public class Settings {
    public static boolean enabled;
}
