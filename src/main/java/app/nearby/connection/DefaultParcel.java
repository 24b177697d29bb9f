package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind default), whose fields the creator sets one by one. */
public final class DefaultParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DefaultParcel> CREATOR = new ParcelCreatorFactory(-1);
    public byte[] data;
    public int value;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind default.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeByteArray(dest, 1, data, false);
        SafeParcelWriter.writeInt(dest, 2, value);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
