/*
 * Robolectric tests for IntentExtraStore, which keeps objects for an Intent in a process-side
 * store; the Intent itself carries only a generated id under INTENT_ID_KEY. Copying the Intent
 * copies that id, so the copy reaches the same stored objects.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntentExtraStoreTest {
    @Test
    public void objectsTravelByTheIntentsId() {
        Intent intent = new Intent();
        Object listener = new Object();
        IntentExtraStore.putExtra(intent, IntentExtraStore.LISTENER_KEY, listener);
        IntentExtraStore.putExtra(intent, "count", 3);
        String id = intent.getStringExtra(IntentExtraStore.INTENT_ID_KEY);
        // The generated id is 32 characters long.
        assertEquals(32, id.length());

        Intent received = new Intent(intent);
        assertSame(listener, IntentExtraStore.getExtra(received, IntentExtraStore.LISTENER_KEY));
        assertEquals(3, (int) IntentExtraStore.<Integer>getExtra(received, "count"));

        // Taking with true drops the whole entry for this id from the store, so the other key,
        // count, is gone as well.
        assertSame(listener, IntentExtraStore.takeExtra(received, IntentExtraStore.LISTENER_KEY, true));
        assertFalse(IntentExtraStore.store.containsKey(id));
        assertNull(IntentExtraStore.getExtra(received, "count"));
    }

    @Test
    public void anIntentWithoutAnIdHasNoExtras() {
        Intent intent = new Intent();
        assertNull(IntentExtraStore.getExtra(intent, "x"));
        // An Intent with no id yet reads null for every key.
        assertNull(IntentExtraStore.takeExtra(intent, "x", false));
        IntentExtraStore.putExtra(intent, "x", "kept");
        // Taking with false returns the value, and removeExtras then clears it; a later putExtra
        // works again on the same Intent.
        assertEquals("kept", IntentExtraStore.takeExtra(intent, "x", false));
        IntentExtraStore.removeExtras(intent);
        assertNull(IntentExtraStore.getExtra(intent, "x"));
        IntentExtraStore.putExtra(intent, "x", "again");
        assertEquals("again", IntentExtraStore.getExtra(intent, "x"));
        // removeExtras on an Intent that never got an id completes without throwing.
        IntentExtraStore.removeExtras(new Intent());
    }
}
