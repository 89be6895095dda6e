/*
 * Implements Host by reaching into the host app through RePlugin. Identifier methods call host
 * utility methods by reflection on every call and return "" on failure. Build values are read once
 * from static fields of host classes into a Bundle. loadInfoBundle fills the static volatile cache
 * with double-checked locking. The channel, build type, flavor, version, log flag and stats key
 * getters then all read that one Bundle.
 */
package sharex;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.browser.host.inferfaces.Host;
import com.qihoo360.replugin.RePlugin;

public class HostInfoProvider implements Host {
    public static volatile Bundle cachedBundle;

    /**
     * Gives the host field's value only when the RePlugin host is initialised and the field reads
     * as non-null; otherwise it gives defaultValue. The cast is unchecked, so a field of another
     * type fails at the caller's cast, not here. Example: if reading VERSION_CODE throws, the
     * error is logged and 0 comes back.
     */
    public static <T> T getHostValue(String className, String fieldName, T defaultValue) {
        try {
            if (RePlugin.isHostInitialized()) {
                Object value = ReflectUtils.getFieldValue(RePlugin.getHostClassLoader(), className, null, fieldName);
                if (value != null) {
                    return (T) value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("BrowserHost", fieldName + " 返回默认值:" + defaultValue);
        }
        return defaultValue;
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getOAID() {
        // Reads "oaid_id" from the plugin app's default SharedPreferences, giving "" when the key
        // is absent.
        return PreferenceManager.getDefaultSharedPreferences(PluginAppUtils.getAppContext()).getString("oaid_id", "");
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getAAid() {
        return getAndId();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getAID() {
        // An empty Android id gives "" rather than the MD5 of an empty string.
        String andId = getAndId();
        return TextUtils.isEmpty(andId) ? "" : Md5Util.md5(andId);
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getAndId() {
        try {
            // Calls the host SystemInfo method named getAAid by reflection; any failure, including
            // a host class that cannot be found, yields "".
            return (String) ReflectUtils.invokeMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", null, "getAAid", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getChannel() {
        // Bundle.getString gives null when the channel lookup failed and the key was never stored.
        return loadInfoBundle().getString("channel");
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getDevId() {
        try {
            return (String) ReflectUtils.invokeMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", null, "getDevId", new Class[]{Context.class}, PluginAppUtils.getAppContext());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public BuildType getHostBuildType() {
        // BuildType.fromValue gets "" when the field read fell back to its default, or null when
        // the key is absent.
        return BuildType.fromValue(loadInfoBundle().getString("build_type_key"));
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public Flavor getHostFlavor() {
        return Flavor.fromValue(loadInfoBundle().getString("flavor_key"));
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public Bundle getHostMetaData() {
        // Gives null when the host is not initialised or the lookup throws. 128 is
        // PackageManager.GET_META_DATA, which is needed for metaData to be filled.
        if (RePlugin.isHostInitialized()) {
            try {
                Context hostContext = RePlugin.getHostContext();
                ApplicationInfo applicationInfo = hostContext.getPackageManager().getApplicationInfo(hostContext.getPackageName(), 128);
                if (applicationInfo != null) {
                    return applicationInfo.metaData;
                }
            } catch (Exception e) {
                Log.d("BrowserHost", "getHostMetaData error", e);
            }
        }
        return null;
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getHostQdasKey() {
        return loadInfoBundle().getString("host_qdas_dc_key");
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public int getHostVersionCode() {
        // Bundle.getInt gives 0 when the key was never stored.
        return loadInfoBundle().getInt("version_code_key");
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getHostVersionName() {
        return loadInfoBundle().getString("version_name_key");
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getM1() {
        // Unlike getAID, this hashes devId even when it is "".
        return Md5Util.md5(getDevId());
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getM2() {
        return getVerifyId();
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public int getResourceId(int i) {
        return ResourceMapper.getInstance().getResourceId(i);
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public String getVerifyId() {
        try {
            return (String) ReflectUtils.invokeMethod(RePlugin.getHostClassLoader(), "com.qihoo.browser.util.SystemInfo", null, "getVerifyId", null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override // com.qihoo.browser.host.inferfaces.Host
    public boolean isHostLogEnable() {
        // Bundle.getBoolean gives false when the key is absent.
        return loadInfoBundle().getBoolean("log_enable_key");
    }

    /**
     * Double-checked locking: the first read needs no lock, and the second check under the lock
     * stops two threads from both building. It locks on HostDelegate.class, so any other code
     * locking that class contends here too. A Bundle with failed entries is still cached, so
     * failed lookups are not retried.
     */
    public Bundle loadInfoBundle() {
        Bundle bundle = cachedBundle;
        if (bundle != null) {
            return bundle;
        }
        synchronized (HostDelegate.class) {
            bundle = cachedBundle;
            if (bundle != null) {
                return bundle;
            }
            // The channel lookup has its own try, so its failure does not stop the build values
            // below.
            ClassLoader hostClassLoader = RePlugin.getHostClassLoader();
            bundle = new Bundle();
            try {
                bundle.putString("channel", (String) ReflectUtils.invokeMethod(hostClassLoader, "com.qihoo.browser.util.SystemInfo", null, "getChannel", (Class[]) null, new Object[0]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // One try covers all six puts. A failure, such as a ClassCastException when a field
            // has an unexpected type, skips the puts after it; those keys stay absent and the
            // getters fall back to Bundle defaults.
            try {
                bundle.putString("host_qdas_dc_key", (String) getHostValue("com.qihoo.browser.util.DottingUtil", "QDAS_APP_KEY", ""));
                bundle.putString("build_type_key", (String) getHostValue("com.qihoo.browser.BuildConfig", "BUILD_TYPE", ""));
                bundle.putString("flavor_key", (String) getHostValue("com.qihoo.browser.BuildConfig", "FLAVOR", ""));
                bundle.putInt("version_code_key", ((Integer) getHostValue("com.qihoo.browser.BuildConfig", "VERSION_CODE", 0)).intValue());
                bundle.putString("version_name_key", (String) getHostValue("com.qihoo.browser.BuildConfig", "VERSION_NAME", ""));
                bundle.putBoolean("log_enable_key", ((Boolean) getHostValue("com.qihoo.browser.BuildConfig", "LOG_ENABLE", Boolean.FALSE)).booleanValue());
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The volatile field is assigned only after the Bundle is filled, so lock-free readers
            // never see a half-built Bundle.
            cachedBundle = bundle;
            return bundle;
        }
    }
}
