// Stand-in for a parcel inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzae; not served here): an entry of a session configuration list,
// carried whole since no caller reads its fields.
package com.google.android.gms.nearby.connection;

import android.os.Parcelable;

public final class zzae extends OpaqueParcel {
    public static final Parcelable.Creator<zzae> CREATOR = creator(zzae::new, zzae[]::new);
}
