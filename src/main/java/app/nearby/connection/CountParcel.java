package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 5), built from its fields in field id order. */
public final class CountParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CountParcel> CREATOR = new ParcelCreatorFactory(5);
    public final int count;

    public CountParcel(int count) {
        this.count = count;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 5.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, count);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
