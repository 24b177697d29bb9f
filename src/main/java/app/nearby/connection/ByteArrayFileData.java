package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 15), whose fields the creator sets one by one. */
public final class ByteArrayFileData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ByteArrayFileData> CREATOR = new NearbyParcelCreator(15);
    public int status;
    public String text;

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 15.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, status);
        SafeParcelWriter.writeString(dest, 2, text, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
