package sharex;

public final class PrioritySwitchMap {
    /**
     * Two tables serve two different switches over Task.Priority. The first has no LIGHT entry, so
     * LIGHT takes that switch's default branch.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[Task.Priority.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[Task.Priority.HEAVY.ordinal()] = 1;
        $EnumSwitchMapping$0[Task.Priority.MEDIUM.ordinal()] = 2;
        // There is no NoSuchFieldError guard here, so a missing constant fails class
        // initialization.
        $EnumSwitchMapping$1 = new int[Task.Priority.values().length];
        $EnumSwitchMapping$1[Task.Priority.LIGHT.ordinal()] = 1;
        $EnumSwitchMapping$1[Task.Priority.MEDIUM.ordinal()] = 2;
        $EnumSwitchMapping$1[Task.Priority.HEAVY.ordinal()] = 3;
    }
}
