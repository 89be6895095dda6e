/*
 * Packs the A/B-test setup values into a Bundle and passes them, with the plugin name, to
 * AnalyticsDispatcher.callProvider as an AB_INIT call. Every input is captured at construction, so
 * the task can be queued and run later on another thread.
 */
package sharex;

import android.content.Context;
import android.os.Bundle;

public final class AbTestInitTask implements Runnable {
    public final String hostAppKey;
    public final String channel;
    public final Context context;
    public final String pluginName;
    public final boolean abTestEnabled;
    public final boolean integrateMode;

    public AbTestInitTask(String hostAppKey, String channel, boolean abTestEnabled, boolean integrateMode, Context context, String pluginName) {
        super();
        this.hostAppKey = hostAppKey;
        this.channel = channel;
        this.abTestEnabled = abTestEnabled;
        this.integrateMode = integrateMode;
        this.context = context;
        this.pluginName = pluginName;
    }

	@Override
	public void run() {
		// The Bundle carries this class's loader, so its values are unmarshalled against it.
		Bundle extras = new Bundle(AbTestInitTask.class.getClassLoader());
		extras.putString("AB_KEY_HOST_APPKE", this.hostAppKey);
		extras.putString("AB_CHANNEL", this.channel);
		extras.putBoolean("AB_KEY_ABTEST_ENABLE", this.abTestEnabled);
		extras.putBoolean("AB_KEY_ENABLE_INTEGRATE_MODE", this.integrateMode);
		AnalyticsDispatcher.callProvider(this.context, "AB_INIT", this.pluginName, extras);
	}
}
