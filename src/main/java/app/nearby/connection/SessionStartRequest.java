package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (ParcelCreatorFactory kind 27), whose fields the creator sets one by one. */
public final class SessionStartRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SessionStartRequest> CREATOR = new ParcelCreatorFactory(27);
    public ResultListener2 listener;
    public RangingConfigParcel config;
    public ListenerInterface callback;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 27.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.writeParcelable(dest, 2, config, flags, false);
        SafeParcelWriter.writeIBinder(dest, 3, callback == null ? null : callback.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
