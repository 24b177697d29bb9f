package app.nearby.connection;

import android.net.Uri;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 18), whose fields the creator sets one by one. */
public final class PayloadDescriptorData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<PayloadDescriptorData> CREATOR = new NearbyParcelCreator(18);
    public long id;
    public int type;
    public byte[] bytes;
    public ParcelFileDescriptor fileDescriptor;
    public String filePath;
    public long fileSize;
    public ParcelFileDescriptor streamDescriptor;
    public Uri uri;
    public long offset;
    public boolean sensitive;
    public FileDescriptorData fileData;
    public long parentId;
    public String fileName;
    public String folderName;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 18.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 1, id);
        SafeParcelWriter.writeInt(dest, 2, type);
        SafeParcelWriter.writeByteArray(dest, 3, bytes, false);
        SafeParcelWriter.writeParcelable(dest, 4, fileDescriptor, flags, false);
        SafeParcelWriter.writeString(dest, 5, filePath, false);
        SafeParcelWriter.writeLong(dest, 6, fileSize);
        SafeParcelWriter.writeParcelable(dest, 7, streamDescriptor, flags, false);
        SafeParcelWriter.writeParcelable(dest, 8, uri, flags, false);
        SafeParcelWriter.writeLong(dest, 9, offset);
        SafeParcelWriter.writeBoolean(dest, 10, sensitive);
        SafeParcelWriter.writeParcelable(dest, 11, fileData, flags, false);
        SafeParcelWriter.writeLong(dest, 12, parentId);
        SafeParcelWriter.writeString(dest, 13, fileName, false);
        SafeParcelWriter.writeString(dest, 14, folderName, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
