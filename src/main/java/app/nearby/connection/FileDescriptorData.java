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
        // Without a descriptor, a pipe is made and the bytes are written to it from another
        // thread, so a large array does not block the writer of the parcel. The parcel takes its
        // own copy of the read end, so this one is closed once written.
        ParcelFileDescriptor descriptor = fileDescriptor;
        int descriptorFlags = flags;
        if (descriptor == null && bytes != null) {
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
            descriptor = pipe[0];
            descriptorFlags |= Parcelable.PARCELABLE_WRITE_RETURN_VALUE;
        }
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeParcelable(parcel, 1, descriptor, descriptorFlags, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
