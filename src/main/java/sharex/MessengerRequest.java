/*
 * Carries one remote call across a Parcel: service and method name, parameter type names and the
 * arguments, written and read back in the same order.
 */
package sharex;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A call to a served object: its service name, the method's name and parameter types, and the
 * encoded arguments.
 */
public class MessengerRequest implements Parcelable {
    public static final Parcelable.Creator<MessengerRequest> CREATOR = new ShareDataCreator();

    public final String service;
    public final String method;
    public final String[] parameterTypes;
    public final Object[] args;

    public MessengerRequest(String service, String method, String[] parameterTypes, Object[] args) {
        this.service = service;
        this.method = method;
        this.parameterTypes = parameterTypes;
        this.args = args;
    }

    /**
     * Reads fields in the order writeToParcel writes them; reordering either side would shift
     * every later field. Without a class loader, the arguments' classes are resolved with this
     * class's loader.
     */
    public MessengerRequest(Parcel parcel, ClassLoader classLoader) {
        this.service = parcel.readString();
        this.method = parcel.readString();
        this.parameterTypes = parcel.createStringArray();
        this.args = parcel.readArray(classLoader != null ? classLoader : MessengerRequest.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(service);
        dest.writeString(method);
        dest.writeStringArray(parameterTypes);
        dest.writeArray(args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Example: service "s", method "m", types ["int"] and args [1] print as
        // MessengerRequest{s.m[int], args=[1]}.
        return "MessengerRequest{" + service + "." + method + Arrays.toString(parameterTypes) + ", args=" + Arrays.toString(args) + "}";
    }
}
