package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 20), whose fields the creator sets one by one. */
public final class ControlParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ControlParcel> CREATOR = new ParcelCreatorFactory(20);
    public DefaultParcel parcel;
    public int id;
    public byte[] data;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 20.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, parcel, flags, false);
        SafeParcelWriter.writeInt(dest, 2, id);
        SafeParcelWriter.writeByteArray(dest, 3, data, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
