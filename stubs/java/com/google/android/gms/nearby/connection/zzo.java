// Stand-in for a parcel inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzo; not served here): the extra fields of an event parcel,
// carried whole since no caller reads its fields.
package com.google.android.gms.nearby.connection;

import android.os.Parcelable;

public final class zzo extends OpaqueParcel {
    public static final Parcelable.Creator<zzo> CREATOR = creator(zzo::new, zzo[]::new);
}
