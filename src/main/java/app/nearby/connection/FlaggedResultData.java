package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 1), whose fields the creator sets one by one. */
public final class FlaggedResultData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FlaggedResultData> CREATOR = new NearbyParcelCreator(1);
    public int status;
    public BooleanCallback callback;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 1.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, status);
        SafeParcelWriter.writeIBinder(dest, 2, callback == null ? null : callback.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
