package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 22), whose fields the creator sets one by one. */
public final class RangingConfigParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RangingConfigParcel> CREATOR = new ParcelCreatorFactory(22);
    public int version;
    public int sessionId;
    public byte[] key;
    public SessionOptions options;
    public int interval;
    public AntennaParcel[] antennas;
    public int channel;
    public byte[] sessionKey;
    public AntennaParcel antenna;
    public DeviceParamsParcel deviceParams;
    public int mode;
    public int role;
    public boolean enabled;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 22.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeInt(dest, 2, sessionId);
        SafeParcelWriter.writeByteArray(dest, 3, key, false);
        SafeParcelWriter.writeParcelable(dest, 4, options, flags, false);
        SafeParcelWriter.writeInt(dest, 5, interval);
        SafeParcelWriter.writeTypedArray(dest, 6, antennas, flags, false);
        SafeParcelWriter.writeInt(dest, 7, channel);
        SafeParcelWriter.writeByteArray(dest, 8, sessionKey, false);
        SafeParcelWriter.writeParcelable(dest, 9, antenna, flags, false);
        SafeParcelWriter.writeParcelable(dest, 10, deviceParams, flags, false);
        SafeParcelWriter.writeInt(dest, 11, mode);
        SafeParcelWriter.writeInt(dest, 12, role);
        SafeParcelWriter.writeBoolean(dest, 13, enabled);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
