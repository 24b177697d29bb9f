/*
 * Reacts to endpoints found by Nearby discovery and decides whether this device should request a
 * connection. It skips itself and peers already present in the manager's endpointNames, then
 * records the endpoint in discoveredEndpoints. A tie-break then ensures only one side of a pair
 * sends the request.
 */
package app.transport

import app.logging.AppLogger

import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback

class NearbyDiscoveryCallback(private val manager: NearbyConnection) : EndpointDiscoveryCallback() {

    override fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo) {
        AppLogger.logger.info("Nearby: found '${info.endpointName}' ($endpointId)")
        if (info.endpointName == manager.localUserId) {
            AppLogger.logger.info("Nearby: ignoring self")
            return
        }

        // Don't request connection if already connected to this endpoint
        if (manager.endpointNames.containsKey(endpointId) || manager.endpointNames.containsValue(info.endpointName)) {
            AppLogger.logger.info("Nearby: already connected to ${info.endpointName}")
            return
        }

        manager.discoveredEndpoints[endpointId] = info.endpointName

        // Tie-breaker: only the side with the smaller userId requests the connection;
        // the side with the higher userId waits for the peer's request.
        if (manager.localUserId > info.endpointName) {
            AppLogger.logger.info("Nearby: waiting for peer to request connection (we are higher id)")
            return
        }

        // The same lifecycle callback that start gives to advertising handles the connection this
        // request starts.
        manager.client.requestConnection(
            manager.localUserId, endpointId, manager.connectionLifecycleCallback,
        ).addOnSuccessListener { AppLogger.logger.info("Nearby: handshake requested to ${info.endpointName}") }
            .addOnFailureListener { e -> AppLogger.logger.warn("Nearby: handshake request failed to $endpointId", throwable = e) }
    }

    override fun onEndpointLost(endpointId: String) {
        AppLogger.logger.info("Nearby: endpoint lost $endpointId")
        // Only the discovered entry is dropped. A connected endpoint in endpointNames is left
        // untouched.
        manager.discoveredEndpoints.remove(endpointId)
    }
}
