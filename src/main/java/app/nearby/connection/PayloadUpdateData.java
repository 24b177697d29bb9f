package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.PayloadTransferUpdate;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 14), built from its fields in field id order. */
public final class PayloadUpdateData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadUpdateData> CREATOR = new NearbyParcelCreator(14);
    public final String endpointId;
    public final PayloadTransferUpdate transferUpdate;
    public final int status;
    public final ParcelableOptions options;
    public final zzo extras;

    public PayloadUpdateData(String endpointId, PayloadTransferUpdate transferUpdate, int status, ParcelableOptions options, zzo extras) {
        this.endpointId = endpointId;
        this.transferUpdate = transferUpdate;
        this.status = status;
        this.options = options;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 14.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, endpointId, false);
        SafeParcelWriter.writeParcelable(dest, 2, transferUpdate, flags, false);
        SafeParcelWriter.writeInt(dest, 3, status);
        SafeParcelWriter.writeParcelable(dest, 4, options, flags, false);
        SafeParcelWriter.writeParcelable(dest, 5, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
