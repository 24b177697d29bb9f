package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/** Nearby service parcel (ParcelCreatorFactory kind 1), built from its fields in field id order. */
public final class SessionConfigParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SessionConfigParcel> CREATOR = new ParcelCreatorFactory(1);
    public final CountParcel countParcel;
    public final TextParcel textParcel;
    public final byte[] bytes;
    public final boolean flag;
    public final ArrayList firstEntries;
    public final ArrayList secondEntries;
    public final ArrayList thirdEntries;
    public final FlagPairParcel flagPairParcel;
    public final IntParcel intParcel;

    public SessionConfigParcel(CountParcel countParcel, TextParcel textParcel, byte[] bytes, boolean flag, ArrayList firstEntries, ArrayList secondEntries, ArrayList thirdEntries, FlagPairParcel flagPairParcel, IntParcel intParcel) {
        this.countParcel = countParcel;
        this.textParcel = textParcel;
        this.bytes = bytes;
        this.flag = flag;
        this.firstEntries = firstEntries;
        this.secondEntries = secondEntries;
        this.thirdEntries = thirdEntries;
        this.flagPairParcel = flagPairParcel;
        this.intParcel = intParcel;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 1.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeParcelable(dest, 1, countParcel, flags, false);
        SafeParcelWriter.writeParcelable(dest, 2, textParcel, flags, false);
        SafeParcelWriter.writeByteArray(dest, 3, bytes, false);
        SafeParcelWriter.writeBoolean(dest, 4, flag);
        SafeParcelWriter.writeTypedList(dest, 5, firstEntries, false);
        SafeParcelWriter.writeTypedList(dest, 6, secondEntries, false);
        SafeParcelWriter.writeTypedList(dest, 7, thirdEntries, false);
        SafeParcelWriter.writeParcelable(dest, 8, flagPairParcel, flags, false);
        SafeParcelWriter.writeParcelable(dest, 9, intParcel, flags, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
