package app.nearby.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 21), built from its fields in field id order. */
public final class DiscoveryData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<DiscoveryData> CREATOR = new NearbyParcelCreator(21);
    public final IBinder binder;
    public final String[] names;
    public final PayloadDescriptorData pileDescriptor;
    public final boolean flag;
    public final int status;
    public final ParcelableOptions connectionConfig;
    public final zzo footerParcel;

    public DiscoveryData(IBinder binder, String[] names, PayloadDescriptorData pileDescriptor, boolean flag, int status, ParcelableOptions connectionConfig, zzo footerParcel) {
        this.binder = binder;
        this.names = names;
        this.pileDescriptor = pileDescriptor;
        this.flag = flag;
        this.status = status;
        this.connectionConfig = connectionConfig;
        this.footerParcel = footerParcel;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 21.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, binder, false);
        SafeParcelWriter.writeStringArray(dest, 2, names, false);
        SafeParcelWriter.writeParcelable(dest, 3, pileDescriptor, flags, false);
        SafeParcelWriter.writeBoolean(dest, 4, flag);
        SafeParcelWriter.writeInt(dest, 5, status);
        SafeParcelWriter.writeParcelable(dest, 6, connectionConfig, flags, false);
        SafeParcelWriter.writeParcelable(dest, 7, footerParcel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
