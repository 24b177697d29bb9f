/*
 * Wraps the Nearby Connections client so the app can find a nearby peer, track whether it is
 * connected and exchange byte payloads with it. start advertises and discovers under one service
 * id and strategy, handing the client the discovery, connection and payload callbacks built below.
 * The discovery callback writes into discoveredEndpoints, and the payload callback pushes into the
 * messages flow. refreshState turns the endpointNames map into the published ConnectionState. send
 * only succeeds for a peer name that has an entry in that same map, and stop clears both maps and
 * resets the state.
 */
package app.transport

import app.logging.AppLogger

import android.annotation.SuppressLint
import android.content.Context
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionsClient
import com.google.android.gms.nearby.connection.DiscoveryOptions
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.Strategy
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class NearbyConnection(context: Context) {

    val client: ConnectionsClient = Nearby.getConnectionsClient(context)
    /**
     * Advertising and discovery both use this id, and only devices using the same id see each
     * other.
     */
    private val serviceId = "si.privarex.securechat"
    /**
     * The point-to-point strategy permits a single connection at a time, which fits refreshState
     * publishing only one peerId.
     */
    private val strategy = Strategy.P2P_POINT_TO_POINT
    
	/**
	 * Maps endpoint id to peer name for connected endpoints. refreshState counts any entry as
	 * ready, and send searches its values.
	 */
	internal val endpointNames     = ConcurrentHashMap<String, String>()
/**
 * Maps endpoint id to advertised name for endpoints seen by discovery, whether or not they are
 * connected.
 */
internal val discoveredEndpoints = ConcurrentHashMap<String, String>()
/**
 * Set by start, then used as the advertised name and compared with peer names in the discovery
 * tie-break.
 */
internal var localUserId       = "unknown"

	internal val state = MutableStateFlow(ConnectionState(channel = ChannelType.NONE, peerId = null, isReady = false))
val stateFlow = state.asStateFlow()

	/**
	 * With replay 0, a message emitted while nothing collects is lost. The 32-slot buffer with
	 * DROP_OLDEST lets tryEmit succeed even when a collector falls behind, discarding the oldest
	 * message instead.
	 */
	internal val messages = MutableSharedFlow<IncomingMessage>(
    replay        = 0,
    extraBufferCapacity = 32,
    onBufferOverflow    = BufferOverflow.DROP_OLDEST,
)
val messageFlow = messages.asSharedFlow() 

	// Callbacks handed to the Nearby client
    private val discoveryCallback = NearbyDiscoveryCallback(this)
    internal val connectionLifecycleCallback = NearbyConnectionCallback(this)
    internal val payloadCallback = NearbyPayloadCallback(this)

	/**
	 * If the client call throws, the endpoint stays in endpointNames and the state is not
	 * refreshed.
	 */
	fun disconnect(endpointId: String) {
    try {
        client.disconnectFromEndpoint(endpointId)
        endpointNames.remove(endpointId)
        refreshState()
        AppLogger.logger.info("Nearby disconnected endpoint $endpointId")
    } catch (e: Exception) {
        AppLogger.logger.warn("disconnectEndpoint", throwable = e)
    }
}

	internal fun refreshState() {
    val isReady = endpointNames.isNotEmpty()
    // With several endpoints, the shown peer is whichever value the hash map yields first, so
    // which one is not predictable.
    val peerId = endpointNames.values.firstOrNull()
    val current = state.value
    // Publishing only when readiness or peer changes also keeps repeated calls from logging.
    if (current.isReady != isReady || current.peerId != peerId) {
        state.value = ConnectionState(
            channel = if (isReady) ChannelType.NEARBY else ChannelType.NONE,
            peerId = peerId,
            isReady = isReady,
            quality = if (isReady) "Bluetooth" else null,
        )
        AppLogger.logger.debug("Nearby.refreshState ready=$isReady peer=$peerId endpoints=${endpointNames.size}")
    }
}


    @SuppressLint("MissingPermission")
    fun start(localUserId: String) {
        val nearbyClient = client
        this.localUserId = localUserId
        AppLogger.logger.info("Nearby: starting as '$localUserId'")

        // Safety shutdown
        try {
            // Stopping first lets start be called again while already running, and failures such
            // as nothing being active yet are ignored.
            nearbyClient.stopAdvertising()
            nearbyClient.stopDiscovery()
        } catch (_: Exception) {}

        // The local user id becomes the advertised endpoint name, which peers compare in
        // NearbyDiscoveryCallback.
        nearbyClient.startAdvertising(
            localUserId,
            serviceId,
            connectionLifecycleCallback,
            AdvertisingOptions.Builder()
                .setStrategy(strategy)
                .build(),
        ).addOnSuccessListener { AppLogger.logger.info("Nearby: advertising started as '$localUserId'") }
            .addOnFailureListener { e -> AppLogger.logger.warn("Nearby: advertising FAILED", throwable = e) }

        nearbyClient.startDiscovery(
            serviceId,
            discoveryCallback,
            DiscoveryOptions.Builder()
                .setStrategy(strategy)
                .build(),
        ).addOnSuccessListener { AppLogger.logger.info("Nearby: discovery started") }
            .addOnFailureListener { e -> AppLogger.logger.warn("Nearby: discovery FAILED", throwable = e) }
    }

    fun stop() {
        val nearbyClient = client
        try {
            nearbyClient.stopAdvertising()
            nearbyClient.stopDiscovery()
            nearbyClient.stopAllEndpoints()
        } catch (_: Exception) {}

        endpointNames.clear()
        discoveredEndpoints.clear()
        // The state is set directly rather than through refreshState, so the channel resets even
        // if the client calls above threw.
        state.value = ConnectionState(channel = ChannelType.NONE, peerId = null, isReady = false)
    }

	fun send(peerId: String, payload: ByteArray): Result<Unit> {
    AppLogger.logger.info("Nearby.send: peerId=$peerId, endpoints=${endpointNames.keys}, size=${payload.size}")
    
    // Try to find the endpoint by mapping peerId (name) to endpointId
    val endpointId = endpointNames.entries.firstOrNull { it.value == peerId }?.key
        
    if (endpointId == null) {
        AppLogger.logger.warn("Nearby.send: no endpoint in map for peer $peerId")
        return Result.failure(IllegalStateException("Nearby connected status is stale. Close and reopen the conversation, keep phones close."))
    }
    
    return try {
        // Success here only means the payload was handed to the client. The transfer result
        // arrives later in NearbyPayloadCallback, which only logs it.
        client.sendPayload(endpointId, Payload.fromBytes(payload))
        AppLogger.logger.info("Nearby.send: payload queued to $endpointId (${payload.size} bytes)")
        Result.success(Unit)
    } catch (e: Exception) {
        AppLogger.logger.error("Nearby.send: exception", throwable = e)
        Result.failure(e)
    }
}

}
