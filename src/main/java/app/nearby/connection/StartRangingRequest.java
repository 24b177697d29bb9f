package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 8), whose fields the creator sets one by one. */
public final class StartRangingRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<StartRangingRequest> CREATOR = new ParcelCreatorFactory(8);
    public ResultListener2 listener;
    public ControlParcel control;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 8.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.writeParcelable(dest, 2, control, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
