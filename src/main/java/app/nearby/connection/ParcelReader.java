package app.nearby.connection;

import android.os.BadParcelableException;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads the arguments of a binder call as the service writes them.
 */
public final class ParcelReader {
    private ParcelReader() {
    }

    /** An object preceded by a presence flag: 0 means null. */
    public static Object readTypedObject(final Parcel parcel, final Parcelable.Creator creator) {
        return parcel.readInt() == 0 ? null : creator.createFromParcel(parcel);
    }

    /** Fails when the call carried more data than its arguments. */
    public static void enforceNoDataAvail(final Parcel parcel) {
        int unread = parcel.dataAvail();
        if (unread > 0) {
            throw new BadParcelableException("Parcel data not fully consumed, unread size: " + unread);
        }
    }
}
