/*
 * Carries the endpoint id, an int reason, options and extras for a disconnect, with value equality
 * over all four fields and serialization as numbered Parcel fields. ConnectionLifecycleStub
 * decodes it for transaction code 4 and passes it to ConnectionEventTask kind 1, which uses only
 * endpointId.
 */
package app.nearby.connection;

import app.parcel.SafeParcelBase;
import app.ui.pairing.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.s_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class ConnectionDisconnectParcel extends SafeParcelBase {
    public static final Parcelable.Creator<ConnectionDisconnectParcel> CREATOR = new NearbyParcelCreator(9);
    public final String endpointId;
    public final int reason;
    public final ParcelableOptions info;
    public final zzo extras;

    public ConnectionDisconnectParcel(String endpointId, int reason, ParcelableOptions info, zzo extras) {
        this.endpointId = endpointId;
        this.reason = reason;
        this.info = info;
        this.extras = extras;
    }

    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ConnectionDisconnectParcel)) {
            return false;
        }
        var other = (ConnectionDisconnectParcel) object;
        // All four fields take part, including reason, so two disconnects for the same endpoint
        // with different reasons are unequal.
        return s_2.l(endpointId, other.endpointId) && s_2.l(reason, other.reason) && s_2.l(info, other.info) && s_2.l(extras, other.extras);
    }

    public final int hashCode() {
        // The reason is boxed into the array, giving a hash that matches the fields equals
        // compares.
        return Arrays.hashCode(new Object[]{endpointId, reason, info, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Fields go out as numbers 1 to 4; reason is a 4-byte header plus the raw int, with
        // nothing written between those two calls.
        int start = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, endpointId, false);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(reason);
        ParcelWriter.writeParcelable(parcel, 3, info, flags, false);
        ParcelWriter.writeParcelable(parcel, 4, extras, flags, false);
        ParcelWriter.finishHeader(start, parcel);
    }
}
