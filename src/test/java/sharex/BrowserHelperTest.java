/*
 * Checks the Binder proxy and stub of BrowserHelper against a fake host binder that decodes each
 * transaction by its code. HostBinder plays the remote side: it checks the interface token, reads
 * the long id that every call starts with, and answers according to the code. The two one-way
 * calls are only recorded in calls for later assertions. The other tests cover an exception sent
 * back in the reply, and the shortcut asInterface takes for an object in the same process.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BrowserHelperTest {
    /**
     * The proxy must write this token first in every request, because enforceInterface in
     * HostBinder rejects any other.
     */
    static final String DESCRIPTOR = "com.qihoo.browpf.IBrowserHelper";

    /** Answers the proxy's transaction codes the way the host's side would. */
    static class HostBinder extends Binder {
        final List<String> calls = new ArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface(DESCRIPTOR);
            long id = data.readLong();
            switch (code) {
                case 13:
                    reply.writeNoException();
                    reply.writeString("name" + id);
                    return true;
                case 8:
                    reply.writeNoException();
                    // getState(3) therefore comes back as 6.
                    reply.writeInt((int) id * 2);
                    return true;
                case 7:
                    reply.writeNoException();
                    // Only id 1 yields a non-zero int, which the proxy must turn into true.
                    reply.writeInt(id == 1 ? 5 : 0);
                    return true;
                case 9:
                    // One-way codes write no reply; recording flags shows the proxy sent them with
                    // FLAG_ONEWAY, whose value is 1.
                    calls.add("status " + id + " " + data.readInt() + " flags " + flags);
                    return true;
                case 6:
                    calls.add("message " + id + " " + data.readInt() + " " + data.readString() + " flags " + flags);
                    return true;
                default:
                    return false;
            }
        }
    }

    @Test
    public void proxyPacksEachCallWithItsCode() throws Exception {
        HostBinder host = new HostBinder();
        BrowserHelper helper = BrowserHelper.Stub.asInterface(host);
        assertSame(host, helper.asBinder());
        assertEquals("name4", helper.getName(4));
        assertEquals(6, helper.getState(3));
        assertTrue(helper.isEnabled(1));
        assertFalse(helper.isEnabled(2));
        helper.updateStatus(5, 1);
        helper.updateStatusWithMessage(5, 2, "done");
        assertEquals("status 5 1 flags 1", host.calls.get(0));
        assertEquals("message 5 2 done flags 1", host.calls.get(1));
    }

    @Test(expected = IllegalStateException.class)
    public void anExceptionWrittenByTheHostIsRethrown() throws Exception {
        Binder failing = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Every transaction, whatever its code, gets a reply holding only this exception,
                // so the proxy's readException must rethrow it as the same type.
                reply.writeException(new IllegalStateException("no such id"));
                return true;
            }
        };
        BrowserHelper.Stub.asInterface(failing).getName(1);
    }

    @Test
    public void asInterfaceReturnsALocalObjectDirectly() {
        // A null binder gives a null interface.
        assertNull(BrowserHelper.Stub.asInterface(null));
        BrowserHelper local = new BrowserHelper.Stub() {
            { attachInterface(this, DESCRIPTOR); }
            public String getName(long id) { return null; }
            public int getState(long id) { return 0; }
            public boolean isEnabled(long id) { return false; }
            public void updateStatus(long id, int status) { }
            public void updateStatusWithMessage(long id, int status, String message) { }
            public IBinder asBinder() { return this; }
        };
        assertSame(local, BrowserHelper.Stub.asInterface((IBinder) local));
    }
}
