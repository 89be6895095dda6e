/*
 * Build variants, each tied to a text name used to look it up.
 */
package sharex;

public enum BuildType {
    RELEASE("release"),
    RELEASE_LOG("releaseLog"),
    DEBUG("debug");

    public String value;

    private BuildType(String str) {
        this.value = str;
    }

    /**
     * Matches case-insensitively, so "Debug" gives DEBUG; null or unknown text falls back to
     * RELEASE.
     */
    public static BuildType fromValue(String str) {
        for (BuildType buildType : values()) {
            if (str != null && buildType.value.compareToIgnoreCase(str) == 0) {
                return buildType;
            }
        }
        return RELEASE;
    }
}
