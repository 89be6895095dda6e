/*
 * Defines a Binder interface of five calls keyed by a long id, plus a Stub whose asInterface turns
 * an IBinder into a usable BrowserHelper. When the binder lives in the same process and implements
 * this interface, asInterface returns that local object. Otherwise a Proxy writes each call into a
 * Parcel, headed by the interface descriptor, and sends it through transact with a call-specific
 * code. The receiving side must read the fields in the same order.
 */
package sharex;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface BrowserHelper extends IInterface
{
  public abstract String getName(long id)
    throws RemoteException;

  public abstract int getState(long id)
    throws RemoteException;

  public abstract boolean isEnabled(long id)
    throws RemoteException;

  public abstract void updateStatus(long id, int status)
    throws RemoteException;

  public abstract void updateStatusWithMessage(long id, int status, String message)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements BrowserHelper
  {
    /**
     * Returns null for a null binder. A local object is used only if it also implements
     * BrowserHelper; anything else is wrapped in a new Proxy on each call.
     */
    public static BrowserHelper asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface iin = binder.queryLocalInterface("com.qihoo.browpf.IBrowserHelper");
      if ((iin != null) && ((iin instanceof BrowserHelper)))
        return (BrowserHelper)iin;
      return new Proxy(binder);
    }

    private static class Proxy
      implements BrowserHelper
    {
      public IBinder remote;

      public Proxy(IBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder()
      {
        return this.remote;
      }

      @Override
      public String getName(long id)
        throws RemoteException
      {
        // Both parcels come from the platform pool and go back in finally, reply first, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo.browpf.IBrowserHelper");
          data.writeLong(id);
          this.remote.transact(13, data, reply, 0);
          // Rethrows an exception the remote side wrote in place of a result, before the string is
          // read.
          reply.readException();
          String result = reply.readString();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public int getState(long id)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo.browpf.IBrowserHelper");
          data.writeLong(id);
          this.remote.transact(8, data, reply, 0);
          reply.readException();
          int result = reply.readInt();
          return result;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public boolean isEnabled(long id)
        throws RemoteException
      {
        boolean enabled = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo.browpf.IBrowserHelper");
          data.writeLong(id);
          this.remote.transact(7, data, reply, 0);
          reply.readException();
          // The remote side sends the boolean as an int: any nonzero value, such as 1 or -1, gives
          // true, and 0 gives false.
          int result = reply.readInt();
          if (result != 0)
            return enabled;
          enabled = false;
          return enabled;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }

      @Override
      public void updateStatus(long id, int status)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo.browpf.IBrowserHelper");
          data.writeLong(id);
          data.writeInt(status);
          // Flag 1 makes this a one-way call: no reply parcel is passed, the caller does not wait,
          // and a remote exception cannot come back.
          this.remote.transact(9, data, null, 1);
          return;
        }
        finally
        {
          data.recycle();
        }
      }

      @Override
      public void updateStatusWithMessage(long id, int status, String message)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.qihoo.browpf.IBrowserHelper");
          data.writeLong(id);
          data.writeInt(status);
          // Written after id and status, so the receiver must read long, int, string in this
          // order.
          data.writeString(message);
          this.remote.transact(6, data, null, 1);
          return;
        }
        finally
        {
          data.recycle();
        }
      }
    }
  }
}
