package app.nearby.connection;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.nearby.connection.ConnectionOptions;
import com.google.android.gms.nearby.connection.zzo;

/** Nearby service parcel (NearbyParcelCreator kind 20), built from its fields in field id order. */
public final class ConnectionRequestData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionRequestData> CREATOR = new NearbyParcelCreator(20);
    public final IBinder firstBinder;
    public final IBinder secondBinder;
    public final IBinder thirdBinder;
    public final String name;
    public final String secondName;
    public final byte[] bytes;
    public final IBinder fourthBinder;
    public final byte[] secondBytes;
    public final ConnectionOptions connectionOptions;
    public final int status;
    public final ParcelableOptions connectionConfig;
    public final zzo footerParcel;
    public final byte[] thirdBytes;
    public final String thirdName;

    public ConnectionRequestData(IBinder firstBinder, IBinder secondBinder, IBinder thirdBinder, String name, String secondName, byte[] bytes, IBinder fourthBinder, byte[] secondBytes, ConnectionOptions connectionOptions, int status, ParcelableOptions connectionConfig, zzo footerParcel, byte[] thirdBytes, String thirdName) {
        this.firstBinder = firstBinder;
        this.secondBinder = secondBinder;
        this.thirdBinder = thirdBinder;
        this.name = name;
        this.secondName = secondName;
        this.bytes = bytes;
        this.fourthBinder = fourthBinder;
        this.secondBytes = secondBytes;
        this.connectionOptions = connectionOptions;
        this.status = status;
        this.connectionConfig = connectionConfig;
        this.footerParcel = footerParcel;
        this.thirdBytes = thirdBytes;
        this.thirdName = thirdName;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 20.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeIBinder(dest, 1, firstBinder, false);
        SafeParcelWriter.writeIBinder(dest, 2, secondBinder, false);
        SafeParcelWriter.writeIBinder(dest, 3, thirdBinder, false);
        SafeParcelWriter.writeString(dest, 4, name, false);
        SafeParcelWriter.writeString(dest, 5, secondName, false);
        SafeParcelWriter.writeByteArray(dest, 6, bytes, false);
        SafeParcelWriter.writeIBinder(dest, 7, fourthBinder, false);
        SafeParcelWriter.writeByteArray(dest, 8, secondBytes, false);
        SafeParcelWriter.writeParcelable(dest, 9, connectionOptions, flags, false);
        SafeParcelWriter.writeInt(dest, 10, status);
        SafeParcelWriter.writeParcelable(dest, 11, connectionConfig, flags, false);
        SafeParcelWriter.writeByteArray(dest, 12, thirdBytes, false);
        SafeParcelWriter.writeString(dest, 13, thirdName, false);
        SafeParcelWriter.writeParcelable(dest, 14, footerParcel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
