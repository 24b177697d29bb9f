// Stand-in for a parcel inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzg; not served here): an entry of a session configuration list,
// carried whole since no caller reads its fields.
package com.google.android.gms.nearby.connection;

import android.os.Parcelable;

public final class zzg extends OpaqueParcel {
    public static final Parcelable.Creator<zzg> CREATOR = creator(zzg::new, zzg[]::new);
}
