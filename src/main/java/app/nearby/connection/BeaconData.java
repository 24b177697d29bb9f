package app.nearby.connection;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 27), built from its fields in field id order. */
public final class BeaconData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BeaconData> CREATOR = new NearbyParcelCreator(27);
    public final int status;
    public final ParcelUuid uuid;
    public final ParcelUuid secondUuid;
    public final ParcelUuid thirdUuid;
    public final byte[] bytes;
    public final byte[] secondBytes;
    public final int code;
    public final byte[] thirdBytes;
    public final byte[] fourthBytes;

    public BeaconData(int status, ParcelUuid uuid, ParcelUuid secondUuid, ParcelUuid thirdUuid, byte[] bytes, byte[] secondBytes, int code, byte[] thirdBytes, byte[] fourthBytes) {
        this.status = status;
        this.uuid = uuid;
        this.secondUuid = secondUuid;
        this.thirdUuid = thirdUuid;
        this.bytes = bytes;
        this.secondBytes = secondBytes;
        this.code = code;
        this.thirdBytes = thirdBytes;
        this.fourthBytes = fourthBytes;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 27.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, status);
        SafeParcelWriter.writeParcelable(dest, 4, uuid, flags, false);
        SafeParcelWriter.writeParcelable(dest, 5, secondUuid, flags, false);
        SafeParcelWriter.writeParcelable(dest, 6, thirdUuid, flags, false);
        SafeParcelWriter.writeByteArray(dest, 7, bytes, false);
        SafeParcelWriter.writeByteArray(dest, 8, secondBytes, false);
        SafeParcelWriter.writeInt(dest, 9, code);
        SafeParcelWriter.writeByteArray(dest, 10, thirdBytes, false);
        SafeParcelWriter.writeByteArray(dest, 11, fourthBytes, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
