package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind default), built from its fields in field id order. */
public final class DefaultData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DefaultData> CREATOR = new NearbyParcelCreator(-1);
    public final int code;
    public final int status;
    public final boolean flag;
    public final byte[] bytes;

    public DefaultData(int code, int status, boolean flag, byte[] bytes) {
        this.code = code;
        this.status = status;
        this.flag = flag;
        this.bytes = bytes;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind default.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, status);
        SafeParcelWriter.writeByteArray(dest, 2, bytes, false);
        SafeParcelWriter.writeBoolean(dest, 3, flag);
        SafeParcelWriter.writeInt(dest, 1000, code);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
