package sharex;

public class LifecycleSwitchMap {
    /**
     * Maps each m.a ordinal to a switch case number from 1 to 7. Constants with no entry keep 0
     * and fall to the default branch.
     */
    public static final int[] $SwitchMap$sharex$m$a = new int[m.a.values().length];

    static {
        // Catching NoSuchFieldError keeps the other entries working if this constant no longer
        // exists in m.a.
        try {
            $SwitchMap$sharex$m$a[m.a.ON_CREATE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$sharex$m$a[m.a.ON_START.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$sharex$m$a[m.a.ON_RESUME.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$sharex$m$a[m.a.ON_PAUSE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$sharex$m$a[m.a.ON_STOP.ordinal()] = 5;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$sharex$m$a[m.a.ON_DESTROY.ordinal()] = 6;
        } catch (NoSuchFieldError e) {
        }

        try {
            $SwitchMap$sharex$m$a[m.a.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {
        }
    }
}
