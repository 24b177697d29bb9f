package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.AdvertisingOptions;

/** Nearby service parcel (NearbyParcelCreator kind 22), whose fields the creator sets one by one. */
public final class AdvertisingRequestData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<AdvertisingRequestData> CREATOR = new NearbyParcelCreator(22);
    public StartAdvertisingResultListener resultListener;
    public AdvertisingCallback callback;
    public String name;
    public String serviceId;
    public long requestId;
    public AdvertisingOptions options;
    public ConnectionLifecycleListener lifecycleListener;
    public byte[] info;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 22.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, resultListener == null ? null : resultListener.asBinder(), false);
        SafeParcelWriter.writeIBinder(dest, 2, callback == null ? null : callback.asBinder(), false);
        SafeParcelWriter.writeString(dest, 3, name, false);
        SafeParcelWriter.writeString(dest, 4, serviceId, false);
        SafeParcelWriter.writeLong(dest, 5, requestId);
        SafeParcelWriter.writeParcelable(dest, 6, options, flags, false);
        SafeParcelWriter.writeIBinder(dest, 7, lifecycleListener == null ? null : lifecycleListener.asBinder(), false);
        SafeParcelWriter.writeByteArray(dest, 8, info, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
