package app.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * Nearby service parcel: the session options of a ranging configuration (RangingConfigParcel field 4). No caller reads its fields, so it is kept whole as it came and
 * written back unchanged.
 */
public final class SessionOptions extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SessionOptions> CREATOR = new Parcelable.Creator<SessionOptions>() {
        @Override
        public SessionOptions createFromParcel(Parcel parcel) {
            SessionOptions value = new SessionOptions();
            int start = parcel.dataPosition();
            int end = SafeParcelReader.validateObjectHeader(parcel);
            value.content = Parcel.obtain();
            value.content.appendFrom(parcel, start, end - start);
            parcel.setDataPosition(end);
            return value;
        }

        @Override
        public SessionOptions[] newArray(int size) {
            return new SessionOptions[size];
        }
    };

    /** The object as read, header included; null for one built here, written as an empty object. */
    public Parcel content;

    @Override
    public final void writeToParcel(final Parcel parcel, int flags) {
        if (content != null) {
            parcel.appendFrom(content, 0, content.dataSize());
        } else {
            SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        }
    }
}
