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
            attachInterface(this, DESCRIPTOR);
        }

        public static IMessengerBinder asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IMessengerBinder) {
                return (IMessengerBinder) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_DISPATCH) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            MessengerResponse response = dispatch(MessengerRequest.CREATOR.createFromParcel(data));
            reply.writeNoException();
            reply.writeTypedObject(response, 0);
            return true;
        }

        static class Proxy implements IMessengerBinder {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public MessengerResponse dispatch(MessengerRequest request) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    request.writeToParcel(data, 0);
                    remote.transact(TRANSACTION_DISPATCH, data, reply, 0);
                    reply.readException();
                    return reply.readTypedObject(MessengerResponse.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
