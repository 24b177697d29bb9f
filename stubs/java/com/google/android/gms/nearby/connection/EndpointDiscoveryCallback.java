// Stand-in for com.google.android.gms.nearby.connection.EndpointDiscoveryCallback of Play Services
// Nearby (not served here).
package com.google.android.gms.nearby.connection;

/** Discovery events: an advertising endpoint found or lost. */
public abstract class EndpointDiscoveryCallback {
    public abstract void onEndpointFound(String endpointId, DiscoveredEndpointInfo info);

    public abstract void onEndpointLost(String endpointId);
}
