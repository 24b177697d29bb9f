package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 23), built from its fields in field id order. */
public final class MultiSessionParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<MultiSessionParcel> CREATOR = new ParcelCreatorFactory(23);
    public final FloatParcel firstFloat;
    public final FloatParcel secondFloat;
    public final FloatParcel thirdFloat;
    public final long longValue;
    public final int intValue;
    public final UwbConfigParcel uwbConfigParcel;

    public MultiSessionParcel(FloatParcel firstFloat, FloatParcel secondFloat, FloatParcel thirdFloat, long longValue, int intValue, UwbConfigParcel uwbConfigParcel) {
        this.firstFloat = firstFloat;
        this.secondFloat = secondFloat;
        this.thirdFloat = thirdFloat;
        this.longValue = longValue;
        this.intValue = intValue;
        this.uwbConfigParcel = uwbConfigParcel;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 23.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, firstFloat, flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, secondFloat, flags, false);
        SafeParcelWriter.writeParcelable(dest, 3, thirdFloat, flags, false);
        SafeParcelWriter.writeLong(dest, 4, longValue);
        SafeParcelWriter.writeInt(dest, 5, intValue);
        SafeParcelWriter.writeParcelable(dest, 6, uwbConfigParcel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
