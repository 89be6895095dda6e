/*
 * Maps three thread-mode constants, by ordinal, to switch labels 1 to 3.
 */
package sharex;

/** Switch indices for the {@link Task.ThreadMode} constants. */
public final class ThreadModeMapping {
  /**
   * The array is sized to all constants, and any mode not assigned below keeps 0, the default int.
   */
  public static final int[] $EnumSwitchMapping$0 = new int[Task.ThreadMode.values().length];

  static {
    $EnumSwitchMapping$0[Task.ThreadMode.ALONE_LIFE.ordinal()] = 1;
    $EnumSwitchMapping$0[Task.ThreadMode.ALONE_QUEUE.ordinal()] = 2;
    $EnumSwitchMapping$0[Task.ThreadMode.ALONE_QUEUE_NEW.ordinal()] = 3;
  }
}
