package app.nearby.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 2), built from its fields in field id order. */
public final class PayloadPacket extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadPacket> CREATOR = new NearbyParcelCreator(2);
    public final IBinder firstBinder;
    public final IBinder secondBinder;
    public final String name;
    public final byte[] bytes;
    public final IBinder thirdBinder;
    public final int status;
    public final ParcelableOptions connectionConfig;
    public final zzo footerParcel;

    public PayloadPacket(IBinder firstBinder, IBinder secondBinder, String name, byte[] bytes, IBinder thirdBinder, int status, ParcelableOptions connectionConfig, zzo footerParcel) {
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
        this.name = name;
        this.bytes = bytes;
        this.thirdBinder = thirdBinder;
        this.status = status;
        this.connectionConfig = connectionConfig;
        this.footerParcel = footerParcel;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 2.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, firstBinder, false);
        SafeParcelWriter.writeIBinder(dest, 2, secondBinder, false);
        SafeParcelWriter.writeString(dest, 3, name, false);
        SafeParcelWriter.writeByteArray(dest, 4, bytes, false);
        SafeParcelWriter.writeIBinder(dest, 5, thirdBinder, false);
        SafeParcelWriter.writeInt(dest, 6, status);
        SafeParcelWriter.writeParcelable(dest, 7, connectionConfig, flags, false);
        SafeParcelWriter.writeParcelable(dest, 8, footerParcel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
