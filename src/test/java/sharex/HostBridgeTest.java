/*
 * Checks how the plugin reaches its host: facts through HostDelegate and HostInfoProvider, theme
 * state through ThemeProvider, and identity through PluginAppUtils. It also covers analytics
 * events and A/B test setup sent to AnalyticsProvider. setUp clears the static caches these
 * classes keep, so each test reads the host afresh. It registers AnalyticsProvider with
 * Robolectric, so the dispatcher's inserts and calls land in its ROWS and CALLS lists. Those may
 * arrive after the reporting call returns, so the tests poll for them, while broadcasts are
 * delivered only once the main looper is idled.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qihoo.browser.BuildConfig;
import com.qihoo.browser.Common;

import net.qihoo.dc.analytics.AnalyticsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class HostBridgeTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        HostInfoProvider.cachedBundle = null;
        PluginAppUtils.application = null;
        AnalyticsProvider.ROWS.clear();
        AnalyticsProvider.CALLS.clear();
        AnalyticsDispatcher.contentClient = null;
        // The authority is a fixed prefix plus the app's package name, the same authority the
        // event rows' uri carries below.
        Robolectric.setupContentProvider(AnalyticsProvider.class, "net.qihoo.dc.analytics." + app.getPackageName());
    }

    @Test
    public void hostInfoIsReadFromTheHostsClassesOnceWithDefaults() {
        HostDelegate host = HostDelegate.getInstance();
        // getInstance and Common.getHost return one shared object.
        assertSame(host, Common.getHost());
        assertEquals("store", host.getChannel());
        assertEquals(BuildType.RELEASE_LOG, host.getHostBuildType());
        assertEquals(Flavor.DEFAULT, host.getHostFlavor());
        assertEquals(120, host.getHostVersionCode());
        assertEquals("qdas-key", host.getHostQdasKey());
        assertFalse(host.isHostLogEnable());
        assertEquals("aaid-1", host.getAAid());
        // AID is the MD5 of the AAID, and M1 the MD5 of dev- followed by the package name.
        assertEquals(Md5Util.md5("aaid-1"), host.getAID());
        assertEquals(Md5Util.md5("dev-" + app.getPackageName()), host.getM1());
        // Identifiers with no source come back as empty strings, not null.
        assertEquals("", host.getVerifyId());
        assertEquals("", host.getM2());
        assertEquals("", host.getOAID());
        // OAID is read from the default shared preferences under oaid_id, so a value written after
        // the first empty read is seen.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("oaid_id", "oaid-9").commit();
        assertEquals("oaid-9", host.getOAID());
        // A resource id is passed back unchanged.
        assertEquals(0x7f010001, host.getResourceId(0x7f010001));
        assertNull(host.getHostMetaData());

        String name = BuildConfig.VERSION_NAME;
        // Changing the static field after the earlier reads must not change the result, so the
        // name comes from what was already read; finally restores it for later tests.
        BuildConfig.VERSION_NAME = "13.0";
        try {
            assertEquals(name, host.getHostVersionName());
        } finally {
            BuildConfig.VERSION_NAME = name;
        }
        // A class that cannot be found yields the given default.
        assertEquals("fallback", HostInfoProvider.getHostValue("com.qihoo.browser.Missing", "X", "fallback"));
        // A null build type value falls back to RELEASE.
        assertEquals(BuildType.RELEASE, BuildType.fromValue(null));
    }

    @Test
    public void themeGoesThroughTheThemeProvider() {
        HostDelegate host = Common.getHost();
        assertTrue(host.theme instanceof ThemeProvider);
        // A night theme colour and brightness are stored and read back; switching to day with a
        // null colour turns night mode off.
        host.setThemeMode(ThemeProvider.THEME_NIGHT, "#202020");
        host.setNightModeBrightnessValue(40);
        assertTrue(host.isNightMode());
        assertEquals("#202020", host.getThemeColor());
        assertEquals(40, host.getNightModeBrightnessValue());
        host.setThemeMode(ThemeProvider.THEME_DAY, null);
        assertFalse(Common.getHost().isNightMode());
    }

    @Test
    public void pluginInfoComesFromTheRunningApplication() {
        assertSame(app, PluginAppUtils.getApplication());
        assertSame(app, PluginAppUtils.getHostApplication());
        assertEquals(app.getPackageName(), PluginAppUtils.getCurrentPluginName());
        assertEquals(app.getPackageName(), PluginAppUtils.getCurrentPluginPackageName());
        assertEquals(app.getPackageName(), PluginAppUtils.getPluginPackageInfo().packageName);
        // A null argument gives an empty name rather than an exception.
        assertEquals("", PluginAppUtils.getPluginName(null));
        assertEquals("", PluginAppUtils.getPluginPackageName(null));
    }

    private static ContentValues awaitRow(int count) throws InterruptedException {
        // Polls every 10 ms for about 5 s until count rows exist, then requires exactly count, so
        // an extra insert also fails; it returns the newest row.
        for (int i = 0; i < 500 && AnalyticsProvider.ROWS.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, AnalyticsProvider.ROWS.size());
        return AnalyticsProvider.ROWS.get(count - 1);
    }

    @Test
    public void eventsAreInsertedIntoTheAnalyticsProvider() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("from", "weixin");
        Common.getQdas().reportEventWithParams("Share_Icon_OnClick", params);
        ContentValues row = awaitRow(1);
        assertEquals("content://net.qihoo.dc.analytics." + app.getPackageName() + "/7", row.getAsString("uri"));
        assertEquals("Share_Icon_OnClick", row.getAsString("K"));
        assertEquals("qdas-key", row.getAsString("I"));
        assertEquals(0, (int) row.getAsInteger("T"));
        assertEquals("120", row.getAsString("V"));
        assertEquals("{\"from\":\"weixin\"}", row.getAsString("A"));
        assertEquals(app.getPackageName(), row.getAsString("AN"));

        Common.getQdas().reportEvent("Share_More_Onclick");
        // An event without parameters carries no A column.
        assertFalse(awaitRow(2).containsKey("A"));

        // Called directly with these trailing arguments, the row gets PT and L but no V. With 2
        // instead of 1 in the tenth place, the next row has none of PT, A or L, even though
        // parameters are given.
        AnalyticsDispatcher.recordEvent(app, "page", "id", 1, "label", null, null, null, 0, 1, 3);
        row = awaitRow(3);
        assertEquals(3, (int) row.getAsInteger("PT"));
        assertEquals("label", row.getAsString("L"));
        assertFalse(row.containsKey("V"));
        AnalyticsDispatcher.recordEvent(app, "other", "id", 1, null, params, null, null, 0, 2, 3);
        row = awaitRow(4);
        assertFalse(row.containsKey("PT") || row.containsKey("A") || row.containsKey("L"));
        // A null event id produces no row; the short wait gives a stray insert time to appear
        // before the count is checked.
        AnalyticsDispatcher.recordEvent(app, "dropped", null, 1, null, null, null, null, 0, 0, 0);
        Thread.sleep(50);
        assertEquals(4, AnalyticsProvider.ROWS.size());
    }

    @Test
    public void abTestsInitThroughTheProviderAndUpdatesReachTheListener() throws Exception {
        AnalyticsDispatcher.init(app.getPackageName());
        List<AbTestEvent> heard = new ArrayList<>();
        AbTestEvent primary = new AbTestEvent();
        // The trailing true and false reach the call extras as AB_KEY_ENABLE_INTEGRATE_MODE true
        // and AB_KEY_ABTEST_ENABLE false.
        AnalyticsDispatcher.loadAbTest(app, "host-key", "share", "store", new ChainedCallback(primary, heard::add), true, false);
        // The AB_INIT call arrives later, so this polls the same way awaitRow does.
        for (int i = 0; i < 500 && AnalyticsProvider.CALLS.isEmpty(); i++) {
            Thread.sleep(10);
        }
        Bundle call = AnalyticsProvider.CALLS.get(0);
        assertEquals("AB_INIT", call.getString("method"));
        assertEquals("share", call.getString("AB_APPKEY"));
        assertEquals("host-key", call.getString("AB_KEY_HOST_APPKE"));
        assertEquals("store", call.getString("AB_CHANNEL"));
        assertFalse(call.getBoolean("AB_KEY_ABTEST_ENABLE"));
        assertTrue(call.getBoolean("AB_KEY_ENABLE_INTEGRATE_MODE"));

        // The update action ends with the host key, and only the broadcast whose appkey is share
        // reaches the callback, which hands primary to heard.
        app.sendBroadcast(new Intent("AB_TEST_UPDATED_host-key").putExtra("appkey", "share"));
        app.sendBroadcast(new Intent("AB_TEST_UPDATED_host-key").putExtra("appkey", "other"));
        // Broadcasts are delivered on the main looper, so it is idled before checking.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(primary), heard);

        ChainedCallback renewed = new ChainedCallback(primary, heard::add);
        // A listener set under a new host key receives updates sent with that key.
        AnalyticsDispatcher.AbTestRegistry.INSTANCE.setListener(app, "new-key", "share", renewed);
        app.sendBroadcast(new Intent("AB_TEST_UPDATED_new-key").putExtra("appkey", "share"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());

        // Setting null removes the listener, so the next update is not heard.
        AnalyticsDispatcher.AbTestRegistry.INSTANCE.setListener(app, "new-key", "share", null);
        app.sendBroadcast(new Intent("AB_TEST_UPDATED_new-key").putExtra("appkey", "share"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }
}
