package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 18), whose fields the creator sets one by one. */
public final class DeviceParamsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DeviceParamsParcel> CREATOR = new ParcelCreatorFactory(18);
    public int deviceType;
    public int deviceRole;
    public int deviceId;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 18.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, deviceType);
        SafeParcelWriter.writeInt(dest, 2, deviceRole);
        SafeParcelWriter.writeInt(dest, 3, deviceId);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
