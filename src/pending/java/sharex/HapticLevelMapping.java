package sharex;

/**
 * Indexed by Level ordinal: LIGHT, MEDIUM and HEAVY map to 1, 2 and 3; any other level stays 0.
 */
public final class HapticLevelMapping {
   public static final int[] $EnumSwitchMapping$0 = new int[HapticFeedback.Level.values().length];

   static {
      $EnumSwitchMapping$0[HapticFeedback.Level.LIGHT.ordinal()] = 1;
      $EnumSwitchMapping$0[HapticFeedback.Level.MEDIUM.ordinal()] = 2;
      $EnumSwitchMapping$0[HapticFeedback.Level.HEAVY.ordinal()] = 3;
   }
}
