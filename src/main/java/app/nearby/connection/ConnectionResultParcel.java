package app.nearby.connection;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Connection result parcel; ConnectionLifecycleStub reads its endpointId and statusCode.
 */
public final class ConnectionResultParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionResultParcel> CREATOR = new NearbyParcelCreator(8);
    public final String endpointId;
    public final int statusCode;
    public final byte[] payload;
    public final int priority;
    public final ParcelableOptions info;
    public final zzo extras;

    public ConnectionResultParcel(String endpointId, int statusCode, byte[] payload, int priority, ParcelableOptions options, zzo extras) {
        this.endpointId = endpointId;
        this.statusCode = statusCode;
        this.payload = payload;
        this.priority = priority;
        this.info = options;
        this.extras = extras;
    }

    /**
     * payload is compared by content, so two parcels holding equal bytes in different arrays are
     * equal.
     */
    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ConnectionResultParcel)) {
            return false;
        }
        var other = (ConnectionResultParcel) object;
        return Objects.equal(endpointId, other.endpointId) && Objects.equal(statusCode, other.statusCode) && Arrays.equals(payload, other.payload) && Objects.equal(priority, other.priority) && Objects.equal(info, other.info) && Objects.equal(extras, other.extras);
    }

    public final int hashCode() {
        // payload enters the hash through Arrays.hashCode, matching the content comparison in
        // equals.
        return Arrays.hashCode(new Object[]{endpointId, statusCode, Arrays.hashCode(payload), priority, info, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Fields are tagged 1–6 in declaration order; each int gets a 4-byte field header before
        // writeInt.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, endpointId, false);
        SafeParcelWriter.writeInt(parcel, 2, statusCode);
        SafeParcelWriter.writeByteArray(parcel, 3, payload, false);
        SafeParcelWriter.writeInt(parcel, 4, priority);
        SafeParcelWriter.writeParcelable(parcel, 5, info, flags, false);
        SafeParcelWriter.writeParcelable(parcel, 6, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
