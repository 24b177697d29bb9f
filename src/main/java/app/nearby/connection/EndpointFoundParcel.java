package app.nearby.connection;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzaa;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Endpoint-found parcel; serviceId is an int here, unlike the String in BluetoothEndpointParcel.
 * ConnectionEventTask kind 3 reports nothing from it.
 */
public final class EndpointFoundParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EndpointFoundParcel> CREATOR = new NearbyParcelCreator(10);
    public final String endpointId;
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

    /**
     * The same instance is equal at once; otherwise all five fields must match.
     */
    public final boolean equals(final Object object) {
        if (this != object) {
            if (!(object instanceof EndpointFoundParcel)) {
                return false;
            }
            var other = (EndpointFoundParcel) object;
            if (!Objects.equal(endpointId, other.endpointId) || !Objects.equal(serviceId, other.serviceId) || !Objects.equal(info, other.info) || !Objects.equal(priority, other.priority) || !Objects.equal(extras, other.extras)) {
                return false;
            }
        }
        return true;
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{endpointId, serviceId, info, priority, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Tags 1–5 follow declaration order; serviceId and priority each get a 4-byte field header
        // before writeInt.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, endpointId, false);
        SafeParcelWriter.writeInt(parcel, 2, serviceId);
        SafeParcelWriter.writeParcelable(parcel, 3, info, flags, false);
        SafeParcelWriter.writeInt(parcel, 4, priority);
        SafeParcelWriter.writeParcelable(parcel, 5, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
