/*
 * Carries the outcome of a connection request: endpoint id, status code, raw bytes, priority,
 * options and extras, with value equality and numbered Parcel serialization.
 * ConnectionLifecycleStub reads it for code 3, turns statusCode into a Status to decide whether
 * the endpoint counts as accepted, and forwards it through ConnectionResultEvent kind 0.
 */
package app.nearby.connection;

import app.parcel.SafeParcelBase;
import app.ui.pairing.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.s_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class ConnectionResultParcel extends SafeParcelBase {
    public static final Parcelable.Creator<ConnectionResultParcel> CREATOR = new NearbyParcelCreator(8);
    public final String endpointId;
    /**
     * Raw code that ConnectionLifecycleStub converts with ApiClient.statusForCode before using it.
     */
    public final int statusCode;
    public final byte[] payload;
    public final int priority;
    public final ParcelableOptions info;
    public final zzo extras;

    public ConnectionResultParcel(String endpointId, int statusCode, byte[] payload, int priority, ParcelableOptions options, zzo extras) {
        this.endpointId = endpointId;
        this.statusCode = statusCode;
        // The array is stored as passed, not copied.
        this.payload = payload;
        this.priority = priority;
        this.info = options;
        this.extras = extras;
    }

    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ConnectionResultParcel)) {
            return false;
        }
        var other = (ConnectionResultParcel) object;
        // payload is compared by content, so distinct arrays with the same bytes match.
        return s_2.l(endpointId, other.endpointId) && s_2.l(statusCode, other.statusCode) && Arrays.equals(payload, other.payload) && s_2.l(priority, other.priority) && s_2.l(info, other.info) && s_2.l(extras, other.extras);
    }

    public final int hashCode() {
        // The payload's content hash is used, matching the content comparison in equals.
        return Arrays.hashCode(new Object[]{endpointId, statusCode, Arrays.hashCode(payload), priority, info, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Fields go out as 1 to 6 in declaration order; both ints are a 4-byte header plus the raw
        // value, kept adjacent.
        int start = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, endpointId, false);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(statusCode);
        ParcelWriter.writeByteArray(parcel, 3, payload, false);
        ParcelWriter.writeFieldHeader(parcel, 4, 4);
        parcel.writeInt(priority);
        ParcelWriter.writeParcelable(parcel, 5, info, flags, false);
        ParcelWriter.writeParcelable(parcel, 6, extras, flags, false);
        ParcelWriter.finishHeader(start, parcel);
    }
}
