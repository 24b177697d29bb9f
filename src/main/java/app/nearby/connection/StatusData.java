package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 5), built from its fields in field id order. */
public final class StatusData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StatusData> CREATOR = new NearbyParcelCreator(5);
    public final String name;
    public final int status;
    public final ParcelableOptions statusFlags;
    public final zzo statusProto;

    public StatusData(String name, int status, ParcelableOptions statusFlags, zzo statusProto) {
        this.name = name;
        this.status = status;
        this.statusFlags = statusFlags;
        this.statusProto = statusProto;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 5.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, name, false);
        SafeParcelWriter.writeInt(dest, 2, status);
        SafeParcelWriter.writeParcelable(dest, 3, statusFlags, flags, false);
        SafeParcelWriter.writeParcelable(dest, 4, statusProto, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
