/*
 * Checks arguments and throws an unchecked exception with no message on failure:
 * NullPointerException for null, IllegalArgumentException for a false condition.
 */
package sharex;

public final class Preconditions
{
  /**
   * Returns the value so that the check can wrap an expression inline.
   */
  public static <T> T checkNotNull(T value)
  {
    if (value == null)
      throw new NullPointerException();
    return value;
  }

  public static void checkArgument(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }
}
