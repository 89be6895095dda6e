/*
 * Sends analytics records and A/B-test requests to a content provider whose authority is built
 * from the suffix given to init. recordEvent packs an event into ContentValues under short keys
 * and passes it to insertAsync, which queues a ProviderInsertTask on its own single background
 * thread. loadAbTest registers a callback with the AbTestRegistry singleton and queues an
 * AbTestInitTask on a second single thread. The registry keeps one broadcast receiver whose action
 * filter ends in the current app key, and that receiver hands each broadcast back to the registry
 * for delivery to a weakly held listener. init must run before buildUri, callResolver or
 * registerUriMatch, because each of them reads authority.
 */
package sharex;

import android.content.BroadcastReceiver;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AnalyticsDispatcher {
    /**
     * Matches a whole string of one or more ASCII letters, digits or underscores, so "ab_1"
     * matches but "ab-1" and "" do not.
     */
    public static final Pattern IDENTIFIER_PATTERN;
    /**
     * Runs the provider inserts queued by insertAsync; with a single thread they run one at a time
     * in submission order.
     */
    public static final ExecutorService backgroundExecutor;
    /**
     * Held only through getProvider and setProvider here.
     */
    public static ContentProviderClient contentClient;
    public static String authority;
    /**
     * Runs the A/B init tasks queued by loadAbTest, one at a time, on a thread separate from the
     * inserts.
     */
    public static ExecutorService executor;
    /**
     * Gets one entry for each code from 0 to 7 when init runs.
     */
    public static final UriMatcher uriMatcher;

    /**
     * Process-wide registry, used through INSTANCE, holding a single receiver for the latest app
     * key and a map from plugin id to listener.
     */
    static class AbTestRegistry {
        public BroadcastReceiver receiver;
        public String appKey;
        /**
         * Weak references let a listener be garbage-collected while still registered; after that,
         * get() on its reference returns null and nothing is delivered.
         */
        public Map<String, WeakReference<AbTestListener>> listeners = new HashMap<>();
        public static final AbTestRegistry INSTANCE = new AbTestRegistry();

        public AbTestRegistry() {
        }

        /**
         * A null id yields null. An id with no entry makes the lookup throw a
         * NullPointerException, which dispatch catches, so nothing is delivered.
         */
        public final AbTestListener getListener(String pluginId) {
            if (pluginId == null) {
                return null;
            }
            return this.listeners.get(pluginId).get();
        }

        /**
         * Synchronized so the receiver swap and the map update happen together. A null context
         * changes nothing, not even the stored key; any other call always records the new app key
         * first.
         */
        public synchronized void setListener(Context context, String appKey, String pluginId, AbTestListener nullableListener) {
            if (context == null) {
                return;
            }
            // The old key is read before it is overwritten, so the check below can tell whether
            // the key changed.
            String oldKey = this.appKey;
            this.appKey = appKey;
            // Removing any one listener unregisters the single shared receiver, so ids still in
            // the map get no broadcasts until some listener is set again.
            if (nullableListener == null) {
                if (this.receiver != null) {
                    context.unregisterReceiver(this.receiver);
                    this.receiver = null;
                }
                this.listeners.remove(pluginId);
            } else {
                // A new key needs a receiver that filters on it.
                if (this.receiver != null && !TextUtils.equals(oldKey, appKey)) {
                    context.unregisterReceiver(this.receiver);
                    this.receiver = null;
                }
                // Registers for "AB_TEST_UPDATED_" plus the key; for example, key "k1" listens for
                // the action "AB_TEST_UPDATED_k1".
                if (this.receiver == null) {
                    AbTestUpdateReceiver receiver = new AbTestUpdateReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("AB_TEST_UPDATED_" + appKey);
                    this.receiver = receiver;
                    context.registerReceiver(receiver, filter);
                }
                this.listeners.put(pluginId, new WeakReference<>(nullableListener));
            }
        }

        /**
         * Finds the listener through the intent's "appkey" extra and calls it only when the action
         * matches the current key. Every exception is swallowed, so a bad broadcast has no effect.
         */
        public void dispatch(Intent intent) {
            try {
                String appkey = intent.getStringExtra("appkey");
                AbTestListener listener = getListener(appkey);
                if (listener != null && intent.getAction() != null && intent.getAction().equals("AB_TEST_UPDATED_" + this.appKey)) {
                    // A ChainedCallback is handed its own primary field; any other listener type
                    // receives null.
                    listener.handle(listener instanceof ChainedCallback ? ((ChainedCallback) listener).primary : null);
                }
            } catch (Exception e) {
            }
        }
    }

    public static ContentProviderClient getProvider() {
        return contentClient;
    }

    public static ContentProviderClient setProvider(ContentProviderClient client) {
        contentClient = client;
        return contentClient;
    }

    public static Uri uriFor(int id) {
        return buildUri(id);
    }

    public static Bundle callProvider(Context context, String key, String pluginId, Bundle extra) {
        return callResolver(context, key, pluginId, extra);
    }

    /**
     * Both keys are always written, with null values when app is null, so "AN" and "AV" exist even
     * without app info.
     */
    public static void putAppInfo(ContentValues value, AnalyticsConfig.AppInfo app) {
        value.put("AN", app == null ? null : app.appName);
        String appVer = null;
        if (app != null) {
            appVer = app.appVersion;
        }
        value.put("AV", appVer);
    }

    /**
     * Forwards every received broadcast to the singleton registry and catches Throwable, so no
     * failure escapes onReceive.
     */
    static class AbTestUpdateReceiver extends BroadcastReceiver {
        public AbTestUpdateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                AbTestRegistry.INSTANCE.dispatch(intent);
            } catch (Throwable e) {
            }
        }
    }

    static {
        executor = Executors.newSingleThreadExecutor();
        IDENTIFIER_PATTERN = Pattern.compile("^[0-9a-zA-Z_]+$");
        backgroundExecutor = Executors.newSingleThreadExecutor();
        // The root code -1 is what match returns for any URI that was not added through
        // registerUriMatch.
        uriMatcher = new UriMatcher(-1);
    }

    /**
     * A null context, tag or values drops the record without notice; otherwise the insert is
     * queued, so the caller never waits for the provider.
     */
    public static void insertAsync(Context context, String evtTag, ContentValues value, int pluginId) {
        if (context == null || evtTag == null || value == null) {
            return;
        }
        backgroundExecutor.execute(new ProviderInsertTask(value, evtTag, pluginId, context));
    }

    /**
     * Always writes I, TS and T, plus L when a label is given, then adds keys by type. Type 0 adds
     * ST, DL, V, A and AN/AV, and type 1 adds only PT. For example, type 1 with page 3 gives I,
     * TS, T=1, PT=3, while type 2 gets no extra keys. A null pluginId records nothing.
     */
    public static void recordEvent(Context context, String event, String pluginId, int versionId, String label, Map<String, String> extra, AnalyticsConfig.AppInfo appInfo, String skip, int delay, int type, int currentPage) {
        if (pluginId == null) {
            return;
        }
        ContentValues value = new ContentValues();
        value.put("I", pluginId);
        value.put("TS", Long.valueOf(System.currentTimeMillis()));
        if (label != null) {
            value.put("L", label);
        }
        value.put("T", Integer.valueOf(type));
        if (type != 0) {
            if (type == 1) {
                value.put("PT", Integer.valueOf(currentPage));
            }
        } else {
            value.put("ST", skip);
            value.put("DL", Integer.valueOf(delay));
            // The version is stored as text, so 12 becomes "12".
            value.put("V", String.valueOf(versionId));
            if (extra != null) {
                JSONObject jsonObject = null;
                try {
                    // If the map cannot be turned into JSON, the error is printed and "A" is left
                    // out.
                    jsonObject = new JSONObject(extra);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    value.put("A", jsonObject.toString());
                }
            }
            if (appInfo != null) {
                putAppInfo(value, appInfo);
            }
        }
        // Every event is queued with the same code, 7, which is among the codes init registers.
        insertAsync(context, event, value, 7);
    }

    /**
     * A null callback leaves any existing registration in place. The init task is queued whether
     * or not a callback was given.
     */
    public static void loadAbTest(Context context, String appKey, String pluginKey, String channel, ChainedCallback nullableCallback, boolean includeBase, boolean force) {
        if (nullableCallback != null) {
            AbTestRegistry.INSTANCE.setListener(context, appKey, pluginKey, nullableCallback);
        }
        AbTestInitTask task = new AbTestInitTask(appKey, channel, force, includeBase, context, pluginKey);
        executor.execute(task);
    }

    /**
     * Only the first non-null suffix takes effect, and later calls do nothing. For example, suffix
     * "x" gives authority "net.qihoo.dc.analytics.x" and matcher codes 0 to 7.
     */
    public static void init(String suffix) {
        if (suffix != null && authority == null) {
            authority = "net.qihoo.dc.analytics." + suffix;
            for (int i = 0; i < 8; i++) {
                registerUriMatch(i);
            }
        }
    }

    public static Uri buildUri(int code) {
        return Uri.parse("content://" + authority + "/" + code);
    }

    /**
     * Writes pluginId into the caller's bundle under "AB_APPKEY" and calls the provider's root URI
     * with key as the method. Any failure, including a null bundle, is logged under "ABTest" and
     * gives null.
     */
    public static Bundle callResolver(Context context, String key, String pluginId, Bundle extra) {
        Bundle result = null;
        try {
            extra.putString("AB_APPKEY", pluginId);
            result = context.getContentResolver().call(Uri.parse("content://" + authority), key, null, extra);
        } catch (Throwable e) {
            Log.e("ABTest", "", e);
        }
        return result;
    }

    public static String getAuthority() {
        return authority;
    }

    /**
     * The path is the decimal code, and a match returns that same code.
     */
    public static void registerUriMatch(int code) {
        uriMatcher.addURI(authority, "" + code, code);
    }
}
