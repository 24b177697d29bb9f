package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 7), built from its fields in field id order. */
public final class ExtendedStatusData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ExtendedStatusData> CREATOR = new NearbyParcelCreator(7);
    public final String endpointId;
    public final String endpointName;
    public final String authToken;
    public final boolean remoteName;
    public final byte[] rawData;
    public final byte[] payloadFlags;
    public final byte[] thirdBytes;
    public final boolean connectionToken;
    public final int status;
    public final ParcelableOptions options;
    public final zzo extras;
    public final int mode;

    public ExtendedStatusData(String endpointId, String endpointName, String authToken, boolean remoteName, byte[] rawData, byte[] payloadFlags, byte[] thirdBytes, boolean connectionToken, int status, ParcelableOptions options, zzo extras, int mode) {
        this.endpointId = endpointId;
        this.endpointName = endpointName;
        this.authToken = authToken;
        this.remoteName = remoteName;
        this.rawData = rawData;
        this.payloadFlags = payloadFlags;
        this.thirdBytes = thirdBytes;
        this.connectionToken = connectionToken;
        this.status = status;
        this.options = options;
        this.extras = extras;
        this.mode = mode;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 7.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 1, endpointId, false);
        SafeParcelWriter.writeString(dest, 2, endpointName, false);
        SafeParcelWriter.writeString(dest, 3, authToken, false);
        SafeParcelWriter.writeBoolean(dest, 4, remoteName);
        SafeParcelWriter.writeByteArray(dest, 5, rawData, false);
        SafeParcelWriter.writeByteArray(dest, 6, payloadFlags, false);
        SafeParcelWriter.writeByteArray(dest, 7, thirdBytes, false);
        SafeParcelWriter.writeBoolean(dest, 8, connectionToken);
        SafeParcelWriter.writeInt(dest, 9, status);
        SafeParcelWriter.writeParcelable(dest, 10, options, flags, false);
        SafeParcelWriter.writeParcelable(dest, 11, extras, flags, false);
        SafeParcelWriter.writeInt(dest, 12, mode);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
