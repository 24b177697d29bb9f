package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 19), whose fields the creator sets one by one. */
public final class RangingParamsParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<RangingParamsParcel> CREATOR = new ParcelCreatorFactory(19);
    public boolean enabled;
    public boolean flagA;
    public boolean flagB;
    public int channel;
    public int interval;
    public int[] ranges;
    public int[] rates;
    public float ratio;
    public int[] offsets;
    public int[] timings;
    public int[] extras;
    public boolean secure;
    public boolean verbose;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 19.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeBoolean(dest, 1, enabled);
        SafeParcelWriter.writeBoolean(dest, 2, flagA);
        SafeParcelWriter.writeBoolean(dest, 3, flagB);
        SafeParcelWriter.writeInt(dest, 4, channel);
        SafeParcelWriter.writeInt(dest, 5, interval);
        SafeParcelWriter.writeIntArray(dest, 6, ranges, false);
        SafeParcelWriter.writeIntArray(dest, 7, rates, false);
        SafeParcelWriter.writeFloat(dest, 8, ratio);
        SafeParcelWriter.writeIntArray(dest, 9, offsets, false);
        SafeParcelWriter.writeIntArray(dest, 10, timings, false);
        SafeParcelWriter.writeIntArray(dest, 11, extras, false);
        SafeParcelWriter.writeBoolean(dest, 12, secure);
        SafeParcelWriter.writeBoolean(dest, 13, verbose);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
