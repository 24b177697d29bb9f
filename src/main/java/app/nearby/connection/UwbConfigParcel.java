package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 10), whose fields the creator sets one by one. */
public final class UwbConfigParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<UwbConfigParcel> CREATOR = new ParcelCreatorFactory(10);
    public int channel;
    public int preambleIndex;
    public int rangingMode;
    public int deviceType;
    public int deviceRole;
    public long interval;
    public long timeout;
    public float txPower;
    public float rxGain;
    public long startTime;
    public long endTime;
    public int stsIndex;
    public byte[] key;
    public byte[] sessionKey;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 10.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, channel);
        SafeParcelWriter.writeInt(dest, 2, preambleIndex);
        SafeParcelWriter.writeInt(dest, 3, rangingMode);
        SafeParcelWriter.writeInt(dest, 4, deviceType);
        SafeParcelWriter.writeInt(dest, 5, deviceRole);
        SafeParcelWriter.writeLong(dest, 6, interval);
        SafeParcelWriter.writeLong(dest, 7, timeout);
        SafeParcelWriter.writeFloat(dest, 8, txPower);
        SafeParcelWriter.writeFloat(dest, 9, rxGain);
        SafeParcelWriter.writeLong(dest, 10, startTime);
        SafeParcelWriter.writeLong(dest, 11, endTime);
        SafeParcelWriter.writeInt(dest, 12, stsIndex);
        SafeParcelWriter.writeByteArray(dest, 13, key, false);
        SafeParcelWriter.writeByteArray(dest, 14, sessionKey, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
