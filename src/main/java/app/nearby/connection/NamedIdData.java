package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** Nearby service parcel (NearbyParcelCreator kind 28), built from its fields in field id order. */
public final class NamedIdData extends AbstractSafeParcelable {
    public static final Parcelable.Creator<NamedIdData> CREATOR = new NearbyParcelCreator(28);
    public final int code;
    public final String name;
    public final String secondName;

    public NamedIdData(int code, String name, String secondName) {
        this.code = code;
        this.name = name;
        this.secondName = secondName;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what NearbyParcelCreator reads for kind 28.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeString(dest, 3, name, false);
        SafeParcelWriter.writeString(dest, 6, secondName, false);
        SafeParcelWriter.writeInt(dest, 1000, code);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
