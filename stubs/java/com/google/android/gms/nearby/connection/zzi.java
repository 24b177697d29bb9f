// Stand-in for a parcel inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzi; not served here): an entry of a session configuration list,
// carried whole since no caller reads its fields.
package com.google.android.gms.nearby.connection;

import android.os.Parcelable;

public final class zzi extends OpaqueParcel {
    public static final Parcelable.Creator<zzi> CREATOR = creator(zzi::new, zzi[]::new);
}
