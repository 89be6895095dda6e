/*
 * Keeps arbitrary objects for an Intent in a process-wide map instead of in its extras, keyed by a
 * random id that the Intent carries as a string extra. putExtra creates the id and the map on
 * first use, getExtra and getExtras read through the id, and removeExtras (or takeExtra with true)
 * drops the whole entry. Entries stay until removed, and because the map is static, values can be
 * reached only inside the same process.
 */
package sharex;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class IntentExtraStore {
    public static String LISTENER_KEY = "share_listener";
    /**
     * Name of the string extra that carries the intent's store id.
     */
    public static String INTENT_ID_KEY = "INTENT-ID-SHARE";
    /**
     * The outer map is concurrent, while each per-intent map is a plain HashMap.
     */
    public static Map<String, Map<String, Object>> store = new ConcurrentHashMap<>();

    /**
     * Any failure, such as a null intent, is printed and the value is not stored.
     */
    public static void putExtra(Intent intent, String key, Object value) {
        try {
            String id = intent.getStringExtra(INTENT_ID_KEY);
            // An empty id is handled the same as a missing one.
            if (id == null || "".equals(id)) {
                id = newId();
                Map<String, Object> extras = new HashMap<>();
                store.put(id, extras);
                intent.putExtra(INTENT_ID_KEY, id);
            }
            Map<String, Object> extras = store.get(id);
            // An entry already removed starts again under the intent's id.
            if (extras == null) {
                extras = new HashMap<>();
                store.put(id, extras);
            }
            extras.put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the dashes from a 36-character UUID to get 32 characters, and draws again if the
     * result is already a key.
     */
    public static String newId() {
        String uid = null;
        while (uid == null) {
            String candidate = UUID.randomUUID().toString().replaceAll("-", "");
            if (!store.containsKey(candidate)) {
                uid = candidate;
            }
        }
        return uid;
    }

    /**
     * With no id on the intent, ConcurrentHashMap.get(null) throws, the error is printed, and null
     * is returned.
     */
    public static <T> Map<String, T> getExtras(Intent intent) {
        try {
            String id = intent.getStringExtra(INTENT_ID_KEY);
            return (Map<String, T>) store.get(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null when the intent has no id, when its entry is gone, or when the key is absent.
     */
    public static <T> T getExtra(Intent intent, String key) {
        try {
            Map<String, T> extras = getExtras(intent);
            return extras.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The map is read before the entry is removed, so the value still comes from the removed map.
     */
    public static <T> T takeExtra(Intent intent, String key, boolean cleanBeforex) {
        try {
            Map<String, T> extras = getExtras(intent);
            if (cleanBeforex) {
                removeExtras(intent);
            }
            return extras.get(key);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Drops the whole entry but leaves the id extra on the intent.
     */
    public static void removeExtras(Intent intent) {
        if (store != null && intent != null) {
            String id = intent.getStringExtra(INTENT_ID_KEY);
            if (id != null) {
                store.remove(id);
            }
        }
    }
}
