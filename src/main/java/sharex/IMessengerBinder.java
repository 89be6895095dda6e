/*
 * Serves binder calls on the receiving side. A concrete Stub supplies dispatch, and onTransact
 * turns each incoming parcel into a MessengerRequest, calls dispatch, and writes the
 * MessengerResponse into the reply.
 */
package sharex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of a messenger channel: one call carries a request and brings back a response.
 */
public interface IMessengerBinder extends IInterface {
    MessengerResponse dispatch(MessengerRequest request) throws RemoteException;

    abstract class Stub extends Binder implements IMessengerBinder {
        public static final String DESCRIPTOR = "sharex.IMessengerBinder";
        public static final int TRANSACTION_DISPATCH = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so a caller in the same process gets it back
            // directly.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Other codes, including the framework's own transactions, get Binder's default
            // handling.
            if (code != TRANSACTION_DISPATCH) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException if the parcel carries another interface token.
            data.enforceInterface(DESCRIPTOR);
            MessengerResponse response = dispatch(MessengerRequest.CREATOR.createFromParcel(data));
            reply.writeNoException();
            reply.writeTypedObject(response, 0);
            return true;
        }
    }
}
