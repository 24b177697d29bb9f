// Stand-in for a parcel inside Play Services Nearby (obfuscated there as
// com.google.android.gms.nearby.connection.zzaa; not served here): the endpoint information of a discovery event,
// carried whole since no caller reads its fields.
package com.google.android.gms.nearby.connection;

import android.os.Parcelable;

public final class zzaa extends OpaqueParcel {
    public static final Parcelable.Creator<zzaa> CREATOR = creator(zzaa::new, zzaa[]::new);
}
