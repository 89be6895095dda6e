/*
 * Runs the binder messenger end to end under Robolectric. A MessengerServer registers service
 * objects by name and publishes one binder through a ChannelRegistry. The send helper writes a
 * MessengerRequest into a Parcel, calls transact and reads back a MessengerResponse. Arguments
 * that are not primitives travel as JSON text, which FallbackMessengerCodec turns into objects,
 * and results come back the same way. A failing call or an unknown service comes back as an error
 * string, while an unknown method reaches the client as an exception from the reply Parcel.
 */
package sharex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import com.google.gson.Gson;
import com.qihoo.messenger.ChannelRegistry;
import com.qihoo.messenger.replugin.ReMessenger;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessengerTest {
    /**
     * The exact JSON strings asserted below depend on Gson writing x before y.
     */
    public static class Point {
        int x;
        int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class Calculator {
        public int add(@ParamName("a") int a, @ParamName("b") int b) {
            return a + b;
        }

        /**
         * Only point carries a name, so building this method gives the null name checked in
         * requestsAndMethodsTravelWhole.
         */
        public Point move(@ParamName("point") Point point, int by) {
            return new Point(point.x + by, point.y + by);
        }

        public String fail() {
            throw new IllegalArgumentException("refused");
        }
    }

    static MessengerServer server(ChannelRegistry registry) {
        return new MessengerServer(new MessengerHost(new FallbackMessengerCodec(new Gson()), new MessengerMethodBuilder()), registry);
    }

    /**
     * The service name is Calculator's class name, which is the name serve uses when given none,
     * as the released-server assertion shows.
     */
    static MessengerRequest request(String method, String[] types, Object... args) {
        return new MessengerRequest(Calculator.class.getName(), method, types, args);
    }

    /** Sends a request the way the host, the client side, does: through the binder's transact. */
    static MessengerResponse send(IBinder binder, MessengerRequest request) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token goes first because the receiving stub checks it before it reads the
            // request.
            data.writeInterfaceToken(IMessengerBinder.Stub.DESCRIPTOR);
            request.writeToParcel(data, 0);
            binder.transact(IMessengerBinder.Stub.TRANSACTION_DISPATCH, data, reply, 0);
            // Rethrows an exception that the server wrote into the reply, so a dispatch that
            // throws surfaces here instead of as a response.
            reply.readException();
            return reply.readTypedObject(MessengerResponse.CREATOR);
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Test
    public void aServedObjectIsCalledThroughItsPublishedBinder() throws Exception {
        MessengerServer server = server(new GlobalBinderChannel(new ReMessenger(), "calc"));
        server.serve(new Calculator());
        ClientChannelRegistry client = new ClientChannelRegistry(new ReMessenger(), "share", "calc");
        IBinder binder = client.get();
        // The client reaches exactly the server's binder through the shared channel name calc, and
        // a second get returns the same object.
        assertSame(server.serviceBinder.asBinder(), binder);
        assertSame(binder, client.get());
        assertTrue(MessengerBinderStub.isSameDescriptor(binder));
        assertFalse(MessengerBinderStub.isSameDescriptor(new Binder()));
        // set returns false for a client registry and for a global channel without a name, and an
        // unknown name gives null.
        assertFalse(client.set(binder));
        assertFalse(new GlobalBinderChannel(new ReMessenger(), null).set(binder));
        assertNull(new ClientChannelRegistry(new ReMessenger(), "share", "nothing").get());

        assertEquals(5, send(binder, request("add", new String[] {"int", "int"}, 2, 3)).result);
        // Point goes as JSON text and is decoded by its declared type name. It is moved by 10 to
        // (11, 12) and returned as JSON.
        MessengerResponse moved = send(binder, request("move", new String[] {Point.class.getName(), "int"}, "{\"x\":1,\"y\":2}", 10));
        assertEquals("{\"x\":11,\"y\":12}", moved.result);
        assertNull(moved.error);
    }

    @Test
    public void failuresComeBackAsErrorsOrIntegrityExceptions() throws Exception {
        MessengerServer server = server(new GlobalBinderChannel(new ReMessenger(), "calc2"));
        server.serve(new Calculator());
        IBinder binder = server.serviceBinder.asBinder();
        assertEquals("java.lang.IllegalArgumentException: refused", send(binder, request("fail", null)).error);
        assertEquals("no service other", send(binder, new MessengerRequest("other", "add", null, null)).error);
        try {
            // A missing method, unlike a missing service, throws on the server, and the message
            // names it with its parameter types.
            send(binder, request("subtract", new String[] {"int", "int"}, 2, 3));
            fail();
        } catch (IllegalStateException e) {
            // The server's InterfaceIntegrityException reaches the client through the reply Parcel.
            assertTrue(e.getMessage().endsWith("has no subtract[int, int]"));
        }
        server.release();
        // After release the binder still answers, but with the no-service error.
        assertEquals("no service " + Calculator.class.getName(), send(binder, request("add", new String[] {"int", "int"}, 2, 3)).error);
    }

    @Test
    public void theBinderIsPublishedOnce() {
        int[] sets = new int[1];
        ChannelRegistry registry = new ChannelRegistry() {
            @Override
            public IBinder get() {
                return null;
            }

            @Override
            public boolean set(IBinder binder) {
                // The first set returns false and later ones return true. Three serves make only
                // two calls, so publishing is tried again after false and stops after true.
                return ++sets[0] > 1;
            }
        };
        MessengerServer server = server(registry);
        server.serve(new Calculator()).serve("second", new Calculator()).serve("third", new Calculator());
        assertEquals(2, sets[0]);
        assertEquals(3, MessengerServer.getServices(server).size());
    }

    @Test
    public void requestsAndMethodsTravelWhole() throws Exception {
        MessengerRequest request = request("add", new String[] {"int", "int"}, 2, 3);
        Parcel parcel = Parcel.obtain();
        request.writeToParcel(parcel, 0);
        // Rewinds the Parcel so that the read starts at the first byte written.
        parcel.setDataPosition(0);
        MessengerRequest back = MessengerRequest.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(request.toString(), back.toString());
        assertEquals(3, MessengerRequest.CREATOR.newArray(3).length);

        MessengerMethod method = new MessengerMethodBuilder().build(Calculator.class.getMethod("move", Point.class, int.class));
        assertEquals(Arrays.asList("point", null), Arrays.asList(method.parameterNames));
        assertEquals(Point.class, method.getReturnType());
        assertEquals("move", method.getName());
        // Primitive names such as int load as the primitive class, which the int type names in
        // these requests rely on.
        assertEquals(int.class, MessengerUtils.loadClasses(new String[] {"int"})[0]);
        assertNull(MessengerUtils.findMethod(Calculator.class, "hashCode"));
    }

    @Test
    public void codecFallsBackToGson() {
        FallbackMessengerCodec codec = new FallbackMessengerCodec(new Gson());
        // A String encodes as itself, not as quoted JSON, while other objects go through Gson.
        assertEquals("text", codec.encode("text"));
        assertEquals("{\"x\":1,\"y\":2}", codec.encode(new Point(1, 2)));
        assertEquals(7, (int) codec.decode(7, int.class));
        assertEquals(2, codec.decode("{\"x\":1,\"y\":2}", Point.class).y);
        assertNull(codec.decode(null, Point.class));
        // Without a Gson instance, encoding an object gives null rather than throwing.
        assertNull(new FallbackMessengerCodec(null).encode(new Point(1, 2)));
    }
}
