package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 6), built from its fields in field id order. */
public final class StatusWithCountsData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StatusWithCountsData> CREATOR = new NearbyParcelCreator(6);
    public final String endpointId;
    public final int bandwidthQuality;
    public final int medium;
    public final int secondCount;
    public final ParcelableOptions options;
    public final zzo extras;

    public StatusWithCountsData(String endpointId, int bandwidthQuality, int medium, int secondCount, ParcelableOptions options, zzo extras) {
        this.endpointId = endpointId;
        this.bandwidthQuality = bandwidthQuality;
        this.medium = medium;
        this.secondCount = secondCount;
        this.options = options;
        this.extras = extras;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 6.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, endpointId, false);
        SafeParcelWriter.writeInt(dest, 2, bandwidthQuality);
        SafeParcelWriter.writeInt(dest, 3, medium);
        SafeParcelWriter.writeInt(dest, 4, secondCount);
        SafeParcelWriter.writeParcelable(dest, 5, options, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, extras, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
