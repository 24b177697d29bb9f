// Stand-in for com.google.android.gms.nearby.connection.ConnectionLifecycleCallback of Play Services
// Nearby (not served here).
package com.google.android.gms.nearby.connection;

/** Connection events of one endpoint: initiated, result, disconnected, bandwidth change. */
public abstract class ConnectionLifecycleCallback {
    public abstract void onConnectionInitiated(String endpointId, ConnectionInfo connectionInfo);

    public abstract void onConnectionResult(String endpointId, ConnectionResolution resolution);

    public abstract void onDisconnected(String endpointId);

    public void onBandwidthChanged(String endpointId, BandwidthInfo bandwidthInfo) {
    }
}
