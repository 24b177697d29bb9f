package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 28), whose fields the creator sets one by one. */
public final class ListenerOnlyRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ListenerOnlyRequest> CREATOR = new ParcelCreatorFactory(28);
    public ResultListener2 listener;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 28.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
