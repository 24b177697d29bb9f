package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 21), whose fields the creator sets one by one. */
public final class FloatParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FloatParcel> CREATOR = new ParcelCreatorFactory(21);
    public int value;
    public float count;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 21.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, value);
        SafeParcelWriter.writeFloat(dest, 2, count);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
