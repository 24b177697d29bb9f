package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 25), whose fields the creator sets one by one. */
public final class IntResultRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<IntResultRequest> CREATOR = new ParcelCreatorFactory(25);
    public ResultListener2 listener;
    public int intValue;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 25.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.writeInt(dest, 2, intValue);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
