/*
 * Describes a found endpoint by id, int service id, info object, priority and extras, with
 * equality over all five fields and serialization as numbered Parcel fields. ConnectionEventTask
 * kind 3 accepts it but reports nothing from it.
 */
package app.nearby.connection;

import app.parcel.SafeParcelBase;
import app.ui.pairing.ParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.s_2;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class EndpointFoundParcel extends SafeParcelBase {
    public static final Parcelable.Creator<EndpointFoundParcel> CREATOR = new NearbyParcelCreator(10);
    public final String endpointId;
    /**
     * An int, written as the raw 4-byte field 2.
     */
    public final int serviceId;
    public final zzaa info;
    public final int priority;
    public final zzo extras;

    public EndpointFoundParcel(String endpointId, int serviceId, zzaa info, int priority, zzo extras) {
        this.endpointId = endpointId;
        this.serviceId = serviceId;
        this.info = info;
        this.priority = priority;
        this.extras = extras;
    }

    public final boolean equals(final Object object) {
        // The identity check wraps the whole comparison: the same object goes straight to true,
        // and any other object must be an EndpointFoundParcel matching on all five fields.
        if (this != object) {
            if (!(object instanceof EndpointFoundParcel)) {
                return false;
            }
            var other = (EndpointFoundParcel) object;
            if (!s_2.l(endpointId, other.endpointId) || !s_2.l(serviceId, other.serviceId) || !s_2.l(info, other.info) || !s_2.l(priority, other.priority) || !s_2.l(extras, other.extras)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        // Hashes the same five fields equals compares.
        return Arrays.hashCode(new Object[]{endpointId, serviceId, info, priority, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Fields go out as 1 to 5; serviceId and priority each need a 4-byte header immediately
        // followed by the raw int.
        int start = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, endpointId, false);
        ParcelWriter.writeFieldHeader(parcel, 2, 4);
        parcel.writeInt(serviceId);
        ParcelWriter.writeParcelable(parcel, 3, info, flags, false);
        ParcelWriter.writeFieldHeader(parcel, 4, 4);
        parcel.writeInt(priority);
        ParcelWriter.writeParcelable(parcel, 5, extras, flags, false);
        ParcelWriter.finishHeader(start, parcel);
    }
}
