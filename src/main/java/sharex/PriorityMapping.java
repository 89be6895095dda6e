package sharex;

/**
 * Indexed by Priority ordinal: LIGHT, MEDIUM and HEAVY map to 1, 2 and 3; any other level stays 0.
 */
public final class PriorityMapping {
   public static final int[] $EnumSwitchMapping$0 = new int[Task.Priority.values().length];

   static {
      $EnumSwitchMapping$0[Task.Priority.LIGHT.ordinal()] = 1;
      $EnumSwitchMapping$0[Task.Priority.MEDIUM.ordinal()] = 2;
      $EnumSwitchMapping$0[Task.Priority.HEAVY.ordinal()] = 3;
   }
}
