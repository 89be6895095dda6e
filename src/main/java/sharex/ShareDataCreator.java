/*
 * Parcelable.Creator that rebuilds MessengerRequest from a Parcel through its two-argument
 * constructor, with null as the second argument, and allocates typed arrays.
 */
package sharex;

import android.os.Parcel;
import android.os.Parcelable;

public final class ShareDataCreator implements Parcelable.Creator<MessengerRequest> {
    @Override // android.os.Parcelable.Creator
    public MessengerRequest createFromParcel(Parcel parcel) {
        return new MessengerRequest(parcel, null);
    }

    @Override // android.os.Parcelable.Creator
    public MessengerRequest[] newArray(int i) {
        return new MessengerRequest[i];
    }
}
