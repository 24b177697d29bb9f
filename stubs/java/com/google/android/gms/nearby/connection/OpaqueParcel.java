// Part of the stand-in for Play Services Nearby (not served here): the base of the stand-in's
// parcels whose fields no caller reads. It keeps the object's bytes as they came and writes them
// back unchanged.
package com.google.android.gms.nearby.connection;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/** A safe-parcelable object carried whole. */
public abstract class OpaqueParcel extends AbstractSafeParcelable {
    /** The object as read, header included; null for one built here, written as an empty object. */
    private Parcel content;

    protected OpaqueParcel() {
    }

    protected final void readFrom(Parcel parcel) {
        int start = parcel.dataPosition();
        int end = SafeParcelReader.validateObjectHeader(parcel);
        content = Parcel.obtain();
        content.appendFrom(parcel, start, end - start);
        parcel.setDataPosition(end);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (content != null) {
            parcel.appendFrom(content, 0, content.dataSize());
        } else {
            SafeParcelWriter.finishObjectHeader(parcel, SafeParcelWriter.beginObjectHeader(parcel));
        }
    }

    /** A creator that reads the object whole into a new instance. */
    protected interface Factory<T extends OpaqueParcel> {
        T create();
    }

    protected static <T extends OpaqueParcel> Parcelable.Creator<T> creator(Factory<T> factory, java.util.function.IntFunction<T[]> arrays) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel parcel) {
                T value = factory.create();
                value.readFrom(parcel);
                return value;
            }

            @Override
            public T[] newArray(int size) {
                return arrays.apply(size);
            }
        };
    }
}
