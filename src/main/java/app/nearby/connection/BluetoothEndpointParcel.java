/*
 * Holds one discovered endpoint's identity, Bluetooth device, byte payload, priority and extras as
 * an immutable value, compares and hashes it over all seven fields, and writes them into a Parcel
 * as numbered fields. ConnectionEventTask reads it for kind 4, where the device and the endpoint
 * id decide how the endpoint is reported.
 */
package app.nearby.connection;

import app.parcel.SafeParcelBase;
import app.ui.pairing.ParcelWriter;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.s_2;
import com.google.android.gms.nearby.connection.zzo;

import java.util.Arrays;

public final class BluetoothEndpointParcel extends SafeParcelBase {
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
        // The array is stored as passed, not copied, so later changes by the caller show through
        // equals, hashCode and any later write.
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
        // The payload is compared by content with Arrays.equals, so two parcels holding different
        // arrays with the same bytes are equal.
        return s_2.l(endpointId, other.endpointId) && s_2.l(serviceId, other.serviceId) && s_2.l(name, other.name) && s_2.l(device, other.device) && Arrays.equals(payload, other.payload) && s_2.l(priority, other.priority) && s_2.l(extras, other.extras);
    }

    public final int hashCode() {
        // The payload contributes its content hash rather than the array itself, which keeps
        // hashCode consistent with the content comparison in equals.
        return Arrays.hashCode(new Object[]{endpointId, serviceId, name, device, Arrays.hashCode(payload), priority, extras});
    }

    public final void writeToParcel(final Parcel parcel, int flags) {
        // The start value from beginHeader must reach finishHeader after the last field; fields
        // are numbered 1 to 7 in declaration order.
        int start = ParcelWriter.beginHeader(20293, parcel);
        ParcelWriter.writeString(parcel, 1, endpointId, false);
        ParcelWriter.writeString(parcel, 2, serviceId, false);
        ParcelWriter.writeString(parcel, 3, name, false);
        ParcelWriter.writeParcelable(parcel, 4, device, flags, false);
        ParcelWriter.writeByteArray(parcel, 5, payload, false);
        // The int goes out as a field header declaring 4 bytes followed by the raw value, so
        // nothing may be written between these two calls.
        ParcelWriter.writeFieldHeader(parcel, 6, 4);
        parcel.writeInt(priority);
        ParcelWriter.writeParcelable(parcel, 7, extras, flags, false);
        ParcelWriter.finishHeader(start, parcel);
    }
}
