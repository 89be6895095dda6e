/*
 * Binder stub that hands each incoming request, together with its fixed target object, to a
 * MessageDispatcher and returns the dispatcher's response. It also checks whether an object is a
 * binder with the same interface descriptor as the default stub.
 */
package sharex;

import android.os.IBinder;
import android.util.Log;

import com.qihoo.messenger.Messenger;

public class MessengerBinderStub extends IMessengerBinder.Stub {
    public static final IMessengerBinder.Stub DEFAULT_STUB = new DefaultBinderStub();
    public final MessageDispatcher dispatcher;
    public final Object target;

    public MessengerBinderStub(MessageDispatcher dispatcher, Object target) {
        this.dispatcher = dispatcher;
        this.target = target;
    }

    @Override
    public MessengerResponse dispatch(MessengerRequest request) {
        if (Messenger.S_DEBUG) {
            Log.v("Messenger", ">>>> " + MessengerBinderStub.class.getSimpleName() + ", " + request);
        }
        return this.dispatcher.dispatch(this.target, request);
    }

    public static boolean isSameDescriptor(Object obj) {
        if (!(obj instanceof IBinder)) {
            return false;
        }
        try {
            // Any remote or descriptor failure is logged and treated as no match.
            return DEFAULT_STUB.getInterfaceDescriptor().equals(((IBinder) obj).getInterfaceDescriptor());
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
