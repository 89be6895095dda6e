/*
 * Carries a call's outcome across a Parcel; MessageDispatcher builds it with a null error on
 * success and a null result on failure.
 */
package sharex;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a call brought back: the encoded result, or the error that ended it.
 */
public class MessengerResponse implements Parcelable {
    public static final Parcelable.Creator<MessengerResponse> CREATOR = new Parcelable.Creator<MessengerResponse>() {
        @Override
        public MessengerResponse createFromParcel(Parcel parcel) {
            // Reads the result and then the error, the order writeToParcel uses; the result's
            // classes are resolved with this class's loader.
            return new MessengerResponse(parcel.readValue(MessengerResponse.class.getClassLoader()), parcel.readString());
        }

        @Override
        public MessengerResponse[] newArray(int size) {
            return new MessengerResponse[size];
        }
    };

    public final Object result;
    public final String error;

    public MessengerResponse(Object result, String error) {
        this.result = result;
        this.error = error;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue handles only the value types a Parcel can write, so result must be one of
        // them.
        dest.writeValue(result);
        dest.writeString(error);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
