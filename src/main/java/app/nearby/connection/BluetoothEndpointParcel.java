package app.nearby.connection;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Objects;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

/**
 * Discovery parcel that may carry a BluetoothDevice. ConnectionEventTask kind 4 uses the device
 * only when endpointId is null or the unrecognized-device sentinel, and uses name and payload
 * otherwise.
 */
public final class BluetoothEndpointParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BluetoothEndpointParcel> CREATOR = new NearbyParcelCreator(11);
    public final String endpointId;
    public final String serviceId;
    public final String name;
    public final BluetoothDevice device;
    public final byte[] payload;
    public final int priority;
    public final zzo extras;

    public BluetoothEndpointParcel(String endpointId, String serviceId, String name, BluetoothDevice device, byte[] payload, int priority, zzo extras) {
        this.endpointId = endpointId;
        this.serviceId = serviceId;
        this.name = name;
        this.device = device;
        this.payload = payload;
        this.priority = priority;
        this.extras = extras;
    }

    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BluetoothEndpointParcel)) {
            return false;
        }
        var other = (BluetoothEndpointParcel) object;
        // payload is compared by content with Arrays.equals and hashed with Arrays.hashCode, so
        // equals and hashCode agree.
        return Objects.equal(endpointId, other.endpointId) && Objects.equal(serviceId, other.serviceId) && Objects.equal(name, other.name) && Objects.equal(device, other.device) && Arrays.equals(payload, other.payload) && Objects.equal(priority, other.priority) && Objects.equal(extras, other.extras);
    }

    public final int hashCode() {
        return Arrays.hashCode(new Object[]{endpointId, serviceId, name, device, Arrays.hashCode(payload), priority, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // Tags 1–7 follow declaration order; device is written as a Parcelable, and priority, the
        // only int, gets a 4-byte field header.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, endpointId, false);
        SafeParcelWriter.writeString(parcel, 2, serviceId, false);
        SafeParcelWriter.writeString(parcel, 3, name, false);
        SafeParcelWriter.writeParcelable(parcel, 4, device, flags, false);
        SafeParcelWriter.writeByteArray(parcel, 5, payload, false);
        SafeParcelWriter.writeInt(parcel, 6, priority);
        SafeParcelWriter.writeParcelable(parcel, 7, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
