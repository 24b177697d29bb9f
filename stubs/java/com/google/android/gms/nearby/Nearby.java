// Stand-in for com.google.android.gms.nearby.Nearby of Play Services Nearby
// (com.google.android.gms:play-services-nearby), which no registry here serves.
package com.google.android.gms.nearby;

import android.content.Context;

import com.google.android.gms.nearby.connection.ConnectionsClient;
import com.google.android.gms.nearby.connection.LocalConnectionsClient;

/** Entry point of the Nearby APIs; only the Connections client is provided. */
public final class Nearby {
    private Nearby() {
    }

    /**
     * Each call gives a new client that acts as one device on a radio shared by the clients of the
     * same application: a device finds only the other clients' advertisements, so on its own it
     * finds nobody.
     */
    public static ConnectionsClient getConnectionsClient(Context context) {
        return new LocalConnectionsClient(context);
    }
}
