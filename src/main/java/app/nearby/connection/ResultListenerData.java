package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 3), whose fields the creator sets one by one. */
public final class ResultListenerData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResultListenerData> CREATOR = new NearbyParcelCreator(3);
    public ResultListener listener;
    public long id;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 3.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.writeLong(dest, 2, id);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
