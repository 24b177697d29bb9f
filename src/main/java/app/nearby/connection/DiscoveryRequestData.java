package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.DiscoveryOptions;

/** Nearby service parcel (NearbyParcelCreator kind 23), whose fields the creator sets one by one. */
public final class DiscoveryRequestData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DiscoveryRequestData> CREATOR = new NearbyParcelCreator(23);
    public ResultListener resultListener;
    public DiscoveryCallback callback;
    public String serviceId;
    public long requestId;
    public DiscoveryOptions options;
    public DiscoveryListener listener;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 23.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, resultListener == null ? null : resultListener.asBinder(), false);
        SafeParcelWriter.writeIBinder(dest, 2, callback == null ? null : callback.asBinder(), false);
        SafeParcelWriter.writeString(dest, 3, serviceId, false);
        SafeParcelWriter.writeLong(dest, 4, requestId);
        SafeParcelWriter.writeParcelable(dest, 5, options, flags, false);
        SafeParcelWriter.writeIBinder(dest, 6, listener == null ? null : listener.asBinder(), false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
