package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 6), built from its fields in field id order. */
public final class FlagPairParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FlagPairParcel> CREATOR = new ParcelCreatorFactory(6);
    public final boolean firstFlag;
    public final boolean secondFlag;

    public FlagPairParcel(boolean firstFlag, boolean secondFlag) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 6.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, firstFlag);
        SafeParcelWriter.writeBoolean(dest, 2, secondFlag);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
