// Stand-in for com.google.android.gms.nearby.connection.ConnectionResolution of Play Services Nearby
// (not served here).
package com.google.android.gms.nearby.connection;

import com.google.android.gms.common.api.Status;

/** Outcome of a connection attempt. */
public final class ConnectionResolution {
    private final Status status;

    public ConnectionResolution(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
