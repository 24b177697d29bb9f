/*
 * Pairs an endpoint id with an int status code and extras, with value equality and numbered Parcel
 * serialization. ConnectionEventTask kind 5 takes only its endpoint id to report the endpoint as
 * lost.
 */
package app.nearby.connection;

import app.parcel.SafeParcelBase;
import app.ui.pairing.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.s_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class ConnectionStatusParcel extends SafeParcelBase {
    public static final Parcelable.Creator<ConnectionStatusParcel> CREATOR = new NearbyParcelCreator(12);
    public final String endpointId;
    public final int statusCode;
    public final zzo extras;

    public ConnectionStatusParcel(String endpointId, int statusCode, zzo extras) {
        this.endpointId = endpointId;
        this.statusCode = statusCode;
        this.extras = extras;
    }

    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ConnectionStatusParcel)) {
            return false;
        }
        var other = (ConnectionStatusParcel) object;
        // Equality includes statusCode and extras, so the same endpoint with a different status
        // code is a different value.
        return s_2.l(endpointId, other.endpointId) && s_2.l(statusCode, other.statusCode) && s_2.l(extras, other.extras);
    }

    public final int hashCode() {
        // Hashes the same three fields equals compares, keeping the two consistent.
        return Arrays.hashCode(new Object[]{endpointId, statusCode, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Fields go out as 1 to 3; statusCode is a 4-byte header plus the raw int, and start must
        // reach finishHeader after the last field.
        int start = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, endpointId, false);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(statusCode);
        ParcelWriter.writeParcelable(parcel, 3, extras, flags, false);
        ParcelWriter.finishHeader(start, parcel);
    }
}
