package sharex;

public final class LoadLevelSwitchMap {
    /**
     * Two tables serve two different switches over LoadLevel. The first has no LIGHT entry, so
     * LIGHT takes that switch's default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[LoadSettings.LoadLevel.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[LoadSettings.LoadLevel.HEAVY.ordinal()] = 1;
        $EnumSwitchMapping$0[LoadSettings.LoadLevel.MEDIUM.ordinal()] = 2;
        // There is no NoSuchFieldError guard here, so a missing constant fails class
        // initialization.
        $EnumSwitchMapping$1 = new int[LoadSettings.LoadLevel.values().length];
        $EnumSwitchMapping$1[LoadSettings.LoadLevel.LIGHT.ordinal()] = 1;
        $EnumSwitchMapping$1[LoadSettings.LoadLevel.MEDIUM.ordinal()] = 2;
        $EnumSwitchMapping$1[LoadSettings.LoadLevel.HEAVY.ordinal()] = 3;
    }
}
