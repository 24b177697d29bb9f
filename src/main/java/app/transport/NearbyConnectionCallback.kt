/*
 * Reacts to Nearby Connections lifecycle events for one NearbyConnection and keeps its two
 * endpoint maps and its published state in step. An initiated connection is accepted at once, and
 * its advertised name waits in discoveredEndpoints until the result arrives. On success the name
 * moves into endpointNames and a ready NEARBY state is published. Rejection or failure only clears
 * the waiting name. A disconnect removes the endpoint from both maps and republishes the state
 * from whatever endpoints are still connected.
 */
package app.transport

import app.logging.AppLogger

import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.google.android.gms.nearby.connection.ConnectionsStatusCodes

internal class NearbyConnectionCallback(
    private val nearby: NearbyConnection
) : ConnectionLifecycleCallback() {
    override fun onConnectionInitiated(endpointId: String, info: ConnectionInfo) {
        AppLogger.info("Nearby: connection initiated from '${info.endpointName}' \u2013 accepting")
        nearby.discoveredEndpoints[endpointId] = info.endpointName
        // Each request is accepted, and its payloads go to the payloadCallback shared by the whole
        // NearbyConnection.
        nearby.client.acceptConnection(endpointId, nearby.payloadCallback)
    }

    override fun onConnectionResult(endpointId: String, result: ConnectionResolution) {
        when (result.status.statusCode) {
            ConnectionsStatusCodes.STATUS_OK -> {
                // Uses the endpointId as the name when no name was parked during initiation.
                val name = nearby.discoveredEndpoints.remove(endpointId) ?: endpointId
                nearby.endpointNames[endpointId] = name
                AppLogger.info("Nearby: CONNECTED to $name ($endpointId). Map=${nearby.endpointNames}")
                // The published state names the endpoint that connected most recently, even when
                // others are already connected.
                nearby.state.value = ConnectionState(
                    channel = ChannelType.NEARBY,
                    peerId = name,
                    isReady = true,
                    quality = "Bluetooth / Wi-Fi Direct"
                )
            }
            ConnectionsStatusCodes.STATUS_CONNECTION_REJECTED -> {
                AppLogger.warn("Nearby: rejected by $endpointId")
                // Clears the parked name so that endpoints which never connected do not stay in
                // discoveredEndpoints.
                nearby.discoveredEndpoints.remove(endpointId)
            }
            else -> {
                AppLogger.warn("Nearby: connection failed code=${result.status.statusCode}")
                nearby.discoveredEndpoints.remove(endpointId)
            }
        }
    }

    override fun onDisconnected(endpointId: String) {
        val name = nearby.endpointNames.remove(endpointId)
        nearby.discoveredEndpoints.remove(endpointId)
        AppLogger.info("Nearby: disconnected $endpointId ($name)")
        // When the last endpoint leaves, the state drops to NONE. Otherwise it switches to the
        // first entry in endpointNames' iteration order, with quality left at its default.
        if (nearby.endpointNames.isEmpty()) {
            nearby.state.value = ConnectionState(channel = ChannelType.NONE, isReady = false)
        } else {
            val (_, peerName) = nearby.endpointNames.entries.first()
            nearby.state.value = ConnectionState(channel = ChannelType.NEARBY, peerId = peerName, isReady = true)
        }
    }
}
