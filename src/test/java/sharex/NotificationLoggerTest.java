/*
 * Checks two helpers under Robolectric. NotificationHelper.areNotificationsEnabled reports what
 * the shadowed NotificationManager says. Logger writes to android.util.Log, read back here through
 * ShadowLog, only while its static enabled flag is set. Each message it writes is prefixed with
 * the caller's file, line and method.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.util.Log;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationLoggerTest {
    /**
     * Logger.enabled is static, so it is reset after each test to keep it from leaking into other
     * tests.
     */
    @After
    public void disableLogger() {
        Logger.enabled = false;
    }

    @Test
    public void areNotificationsEnabledFollowsTheNotificationManager() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(NotificationHelper.areNotificationsEnabled(app));
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(NotificationHelper.areNotificationsEnabled(app));
    }

    @Test
    public void loggerWritesTheCallerOnlyWhenEnabled() {
        Logger.debug("share", "hidden");
        assertTrue(ShadowLog.getLogsForTag("share").isEmpty());

        Logger.enabled = true;
        Logger.debug("share", "shown");
        // This is the line of the debug call just above, and the error call sits two lines below
        // it. The second message check relies on that gap, so adding lines between the calls
        // breaks the test.
        int line = new Throwable().getStackTrace()[0].getLineNumber() - 1;
        Logger.error("share", "failed");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("share");
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("NotificationLoggerTest.java(" + line + ") loggerWritesTheCallerOnlyWhenEnabled: shown", logs.get(0).msg);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("NotificationLoggerTest.java(" + (line + 2) + ") loggerWritesTheCallerOnlyWhenEnabled: failed", logs.get(1).msg);
    }
}
