// Stand-in for com.google.android.gms.nearby.connection.ConnectionOptions of Play Services Nearby
// (not served here): only carried inside service parcels, so it is kept whole.
package com.google.android.gms.nearby.connection;

import android.os.Parcelable;

/** Options of a connection request. */
public final class ConnectionOptions extends OpaqueParcel {
    public static final Parcelable.Creator<ConnectionOptions> CREATOR = creator(ConnectionOptions::new, ConnectionOptions[]::new);
}
