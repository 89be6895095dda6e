package sharex;

public enum Flavor {
    DEFAULT("default");

    public String value;

    private Flavor(String str) {
        this.value = str;
    }

    /**
     * Matches value ignoring case; a null or unknown string falls back to DEFAULT.
     */
    public static Flavor fromValue(String str) {
        for (Flavor flavor : values()) {
            if (str != null && flavor.value.compareToIgnoreCase(str) == 0) {
                return flavor;
            }
        }
        return DEFAULT;
    }
}
