package app.nearby.connection;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Bytes that travel through a pipe rather than in the parcel (NearbyParcelCreator kind 17): field 1
 * is the read end of the pipe, which carries a big-endian length and then the bytes.
 */
public final class FileDescriptorData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<FileDescriptorData> CREATOR = new NearbyParcelCreator(17);
    public byte[] bytes;
    public ParcelFileDescriptor fileDescriptor;

    public static void closeQuietly(final Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public final void writeToParcel(final Parcel parcel, int flags) {
        // Without a descriptor yet, a pipe is made and the bytes are written to it from another
        // thread, so a large array does not block the writer of the parcel.
        if (fileDescriptor == null && bytes != null) {
            final ParcelFileDescriptor[] pipe;
            try {
                pipe = ParcelFileDescriptor.createPipe();
            } catch (IOException e) {
                throw new IllegalStateException("Could not create a pipe for the bytes", e);
            }
            final byte[] content = bytes;
            new Thread(() -> {
                DataOutputStream out = new DataOutputStream(new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]));
                try {
                    out.writeInt(content.length);
                    out.write(content);
                } catch (IOException ignored) {
                } finally {
                    closeQuietly(out);
                }
            }).start();
            fileDescriptor = pipe[0];
        }
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, fileDescriptor, flags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
