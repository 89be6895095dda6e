package sharex;

public final class Qc
{
  /**
   * Returns value unchanged, or throws NullPointerException with no message.
   */
  public static <T> T a(T value)
  {
    if (value == null)
      throw new NullPointerException();
    return value;
  }

  /**
   * Throws IllegalArgumentException, with no message, when expression is false.
   */
  public static void a(boolean expression) {
    if (!expression) {
      throw new IllegalArgumentException();
    }
  }
}
