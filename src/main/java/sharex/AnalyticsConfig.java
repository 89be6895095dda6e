package sharex;

/**
 * What an analytics event says of the app that sends it.
 */
public final class AnalyticsConfig {
    public static final class AppInfo {
        public final String appName;
        public final String appVersion;

        public AppInfo(String appName, String appVersion) {
            this.appName = appName;
            this.appVersion = appVersion;
        }
    }
}
