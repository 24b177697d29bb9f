package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 0), whose fields the creator sets one by one. */
public final class BooleanResultData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<BooleanResultData> CREATOR = new NearbyParcelCreator(0);
    public int status;
    public BooleanCallback callback;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 0.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, status);
        SafeParcelWriter.writeIBinder(dest, 2, callback == null ? null : callback.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
