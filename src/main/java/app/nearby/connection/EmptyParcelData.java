package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 4), built from its fields in field id order. */
public final class EmptyParcelData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<EmptyParcelData> CREATOR = new NearbyParcelCreator(4);

    public EmptyParcelData() {
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 4.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
