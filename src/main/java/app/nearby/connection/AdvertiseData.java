package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 13), built from its fields in field id order. */
public final class AdvertiseData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdvertiseData> CREATOR = new NearbyParcelCreator(13);
    public final String endpointId;
    public final PayloadDescriptorData payload;
    public final boolean flag;
    public final int status;
    public final ParcelableOptions options;
    public final zzo extras;

    public AdvertiseData(String endpointId, PayloadDescriptorData payload, boolean flag, int status, ParcelableOptions options, zzo extras) {
        this.endpointId = endpointId;
        this.payload = payload;
        this.flag = flag;
        this.status = status;
        this.options = options;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 13.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, endpointId, false);
        SafeParcelWriter.writeParcelable(dest, 2, payload, flags, false);
        SafeParcelWriter.writeBoolean(dest, 3, flag);
        SafeParcelWriter.writeInt(dest, 4, status);
        SafeParcelWriter.writeParcelable(dest, 5, options, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
