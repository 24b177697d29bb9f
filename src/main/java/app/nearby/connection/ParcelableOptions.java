package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.ArrayList;

/** Nearby service parcel (ParcelCreatorFactory kind 4), built from its fields in field id order. */
public final class ParcelableOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ParcelableOptions> CREATOR = new ParcelCreatorFactory(4);
    public final long firstLong;
    public final String firstString;
    public final int firstInt;
    public final String secondString;
    public final long secondLong;
    public final String thirdString;
    public final byte[] firstBytes;
    public final byte[] secondBytes;
    public final ArrayList statusList;
    public final int secondInt;
    public final byte[] thirdBytes;
    public final SessionConfigParcel sessionConfigParcel;
    public final int thirdInt;
    public final int fourthInt;
    public final String fourthString;

    public ParcelableOptions(long firstLong, String firstString, int firstInt, String secondString, long secondLong, String thirdString, byte[] firstBytes, byte[] secondBytes, ArrayList statusList, int secondInt, byte[] thirdBytes, SessionConfigParcel sessionConfigParcel, int thirdInt, int fourthInt, String fourthString) {
        this.firstLong = firstLong;
        this.firstString = firstString;
        this.firstInt = firstInt;
        this.secondString = secondString;
        this.secondLong = secondLong;
        this.thirdString = thirdString;
        this.firstBytes = firstBytes;
        this.secondBytes = secondBytes;
        this.statusList = statusList;
        this.secondInt = secondInt;
        this.thirdBytes = thirdBytes;
        this.sessionConfigParcel = sessionConfigParcel;
        this.thirdInt = thirdInt;
        this.fourthInt = fourthInt;
        this.fourthString = fourthString;
    }

    @Override
    public final void writeToParcel(final Parcel dest, int flags) {
        // Field ids match what ParcelCreatorFactory reads for kind 4.
        int start = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeLong(dest, 1, firstLong);
        SafeParcelWriter.writeString(dest, 2, firstString, false);
        SafeParcelWriter.writeInt(dest, 3, firstInt);
        SafeParcelWriter.writeString(dest, 4, secondString, false);
        SafeParcelWriter.writeLong(dest, 5, secondLong);
        SafeParcelWriter.writeString(dest, 6, thirdString, false);
        SafeParcelWriter.writeByteArray(dest, 7, firstBytes, false);
        SafeParcelWriter.writeByteArray(dest, 8, secondBytes, false);
        SafeParcelWriter.writeTypedList(dest, 9, statusList, false);
        SafeParcelWriter.writeInt(dest, 10, secondInt);
        SafeParcelWriter.writeByteArray(dest, 11, thirdBytes, false);
        SafeParcelWriter.writeParcelable(dest, 12, sessionConfigParcel, flags, false);
        SafeParcelWriter.writeInt(dest, 13, thirdInt);
        SafeParcelWriter.writeInt(dest, 14, fourthInt);
        SafeParcelWriter.writeString(dest, 15, fourthString, false);
        SafeParcelWriter.finishObjectHeader(dest, start);
    }
}
