package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 9), built from its fields in field id order. */
public final class EmptyParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EmptyParcel> CREATOR = new ParcelCreatorFactory(9);

    public EmptyParcel() {
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 9.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
