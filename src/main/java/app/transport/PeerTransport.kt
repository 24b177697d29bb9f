/*
 * Joins an IP transport (signaling plus WebRTC data channels) and a Nearby transport behind one
 * status flow and one incoming-message flow. The init block subscribes to each state source, and
 * every change runs publishStatus, which reports IP ahead of Nearby ahead of a down state with a
 * reason text. startTransport, startIpTransport and startIfNeeded bring the transports up, all
 * gated by the data-channel preference. stopAll switches that preference off and tears the IP side
 * down field by field. Sends wrap the payload, then try IP, then Nearby, and sendWithRetries goes
 * on to a reconnect and a polling retry loop.
 */
package app.transport

import app.logging.AppLogger

import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import si.privarex.securechat.transport.TransportForegroundService

class PeerTransport(
    private val context: Context,
    val nearby: NearbyConnection,
    val ip: IpTransport,
    val transportPreference: TransportPrefs,
    val turnReachability: TurnProbe,
    private val networkChangeMonitor: NetworkChangeMonitor,
    private val peerPresenceTracker: PeerPresenceTracker
) {
    companion object {
        /**
         * Twelve retries spaced 200 ms apart mean sendWithRetries waits at least 2.4 s in delays
         * before it gives up.
         */
        private const val RELAY_RETRY_COUNT = 12
        private const val RELAY_RETRY_DELAY_MS = 200L
    }

    /**
     * A SupervisorJob keeps one failing collector from cancelling the other collectors and the
     * loops.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Public state: IP / Nearby only (no relay tier).
    internal val _status = MutableStateFlow(ConnectionState(ChannelType.NONE, isReady = false, detail = "Down"))
    val statusFlow = _status.asStateFlow()

    /**
     * With no replay, only subscribers present at emit time get a message. When 64 messages are
     * already buffered the oldest is dropped, so emit never suspends the transport collectors.
     */
    private val _events = MutableSharedFlow<IncomingMessage>(
        replay = 0,
        extraBufferCapacity = 64,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val eventsFlow = _events.asSharedFlow()

    /**
     * Holds the id last passed to a start call, even one that returned early because data
     * transport was off; startIfNeeded and setNearbyActive read it.
     */
    private var localUserId: String = ""

    @Volatile
    private var started = false

    /** Run by the delivery tick; DeliveryWatchdog.attach() hooks its outbox sweep in here. */
    @Volatile
    var session: (suspend () -> Unit)? = null

    init {
        // Each state change recomputes the status and keeps the last known turnReachable value.
        scope.launch { ip.connectionState.collect { refreshStatus() } }
        scope.launch { nearby.stateFlow.collect { refreshStatus() } }
        scope.launch { ip.incoming.collect { _events.emit(it) } }
        scope.launch { nearby.messageFlow.collect { _events.emit(it) } }
        // Only this collector and the start probes supply a new turnReachable value; every other
        // path reuses the stored one.
        scope.launch { turnReachability.reachable.collect { publishStatus(it) } }
        scope.launch { networkChangeMonitor.changes.collect { refreshStatus() } }
        scope.launch { peerPresenceTracker.presenceFlow.collect { refreshStatus() } }
        // The 10 s status poll and the 3 s delivery tick that runs the outbox sweep hooked into [session].
        scope.launch { PollLoop(this@PeerTransport).run(this) }
        scope.launch { DeliveryTickLoop(this@PeerTransport).run(this) }
    }

    /** Known WebRTC peer ids plus connected Nearby endpoints. */
    fun getPeerIds(): List<String> =
        linkedSetOf<String>().apply {
            // The linked set removes duplicates and keeps order, with IP ids before Nearby ids:
            // WebRTC [a, b] and Nearby [b, c] give [a, b, c]. Each source is wrapped in
            // runCatching, so a failure in one still returns the other.
            runCatching { addAll(ip.webRtc.stablePeerIds()) }
            runCatching { addAll(nearby.endpointNames.keys.toList()) }
        }.toList()

    // ── Public API ──

    fun startTransport(localUserId: String) {
        if (localUserId.isBlank()) return
        // Data transport OFF = Idle only. Never auto-start WebRTC/Nearby (see TransportPrefs.dataChannelEnabled).
        if (!transportPreference.isDataChannelEnabled()) {
            // The id is recorded so a later start can use it, but nothing is connected while data
            // transport is off.
            this.localUserId = localUserId
            return
        }
        // Calling again with the same id does nothing. A different id reconnects IP and Nearby
        // under the new id without restarting the service.
        if (started && this.localUserId == localUserId) return
        val wasStarted = started
        this.localUserId = localUserId
        started = true
        if (!wasStarted) {
            WireFormat.startTransportService(context)
        }
        ip.connect(localUserId)
        peerPresenceTracker.start()
        networkChangeMonitor.register()
        if (transportPreference.isNearbyBluetoothEnabled()) {
            nearby.start(localUserId)
        } else {
            runCatching { nearby.stop() }
        }
        // The service start and the TCP reachability probe run only on the first start, not when
        // the id changes.
        if (!wasStarted) {
            scope.launch { publishStatus(turnReachability.checkTcpReachable()) }
            AppLogger.info("Transport start IP-primary nearby=${transportPreference.isNearbyBluetoothEnabled()}")
        }
    }

    /**
     * Force the data channel ON and bring up IP/Nearby with [localUserId].
     */
    fun startIpTransport(localUserId: String) {
        // Unlike startTransport, this switches the preference on, skips the already-started check,
        // starts the service and probes each time, and leaves Nearby running when its preference
        // is off.
        if (localUserId.isBlank()) return
        transportPreference.setDataChannelEnabled(true)
        this.localUserId = localUserId
        started = true
        WireFormat.startTransportService(context)
        ip.connect(localUserId)
        peerPresenceTracker.start()
        networkChangeMonitor.register()
        if (transportPreference.isNearbyBluetoothEnabled()) {
            nearby.start(localUserId)
        }
        scope.launch { publishStatus(turnReachability.checkTcpReachable()) }
    }

    fun startIfNeeded(userId: String? = null) {
        val uid = userId ?: localUserId
        // Returns without doing anything while data transport is off, even when an id is given.
        if (uid.isBlank() || !transportPreference.isDataChannelEnabled()) return
        if (started && localUserId == uid) return
        startTransport(uid)
    }


    fun refreshStatus() {
        publishStatus(_status.value.turnReachable)
    }

    fun publishStatus(turnReachable: Boolean?) {
        // A failing IP state refresh is ignored, so the status is still computed from the last
        // known state.
        runCatching { ip.refreshState() }
        val nearbyOn = transportPreference.isNearbyBluetoothEnabled()
        // Nearby counts only when its preference is on and at least one endpoint is connected.
        val nearbyUp = nearbyOn && nearby.endpointNames.isNotEmpty()
        val ipState = ip.connectionState.value
        val webrtc = ip.webRtc
        // IP counts as "Up" only with a ready channel and an open data channel.
        val ipHardUp = ipState.isReady && webrtc.hasLiveDataChannel()
        // IP also needs a detected network label that is neither null nor "Offline".
        val ipUp = ipHardUp && ip.detectNetworkChannel().second.let { it != null && it != "Offline" }
        val nearbyPeer = nearby.stateFlow.value.peerId

        if (ipUp) {
            val base = when (ipState.channel) {
                ChannelType.IP_LTE -> "IP (LTE)"
                ChannelType.IP_WIFI -> "IP (Wi\u2011Fi)"
                else -> "IP"
            }
            // For example, IP_WIFI with one Nearby endpoint connected gives "IP (Wi‑Fi) +
            // Bluetooth".
            val q = base + if (nearbyUp) " + Bluetooth" else ""
            // Every IP channel other than IP_LTE is reported as IP_WIFI.
            val channel = when (ipState.channel) {
                ChannelType.IP_LTE -> ChannelType.IP_LTE
                else -> ChannelType.IP_WIFI
            }
            _status.value = ConnectionState(
                channel = channel,
                peerId = ipState.peerId,
                isReady = true,
                quality = q,
                turnReachable = turnReachable,
                detail = "Up"
            )
        } else if (nearbyUp) {
            _status.value = ConnectionState(
                channel = ChannelType.NEARBY,
                peerId = nearbyPeer,
                isReady = true,
                quality = "Bluetooth",
                turnReachable = turnReachable,
                detail = "Up"
            )
        } else {
            // Reported as no network only when a data channel is still live but no usable network
            // label is detected.
            val netOff = webrtc.hasLiveDataChannel() &&
                ip.detectNetworkChannel().second.let { it == null || it == "Offline" }
            // The first matching case wins: no network, then a TURN failure, then TURN OK, then
            // the IP state's own detail or "Down".
            val detail = when {
                netOff -> "No network (Wi\u2011Fi / LTE / Bluetooth off)"
                turnReachable == false -> "Down \u00b7 TURN unreachable"
                turnReachable == true -> "Down \u00b7 TURN OK \u2013 waiting for peer"
                else -> ipState.detail ?: "Down"
            }
            _status.value = ConnectionState(
                channel = ChannelType.NONE,
                isReady = false,
                turnReachable = turnReachable,
                detail = detail
            )
        }
    }

    /** Route an IP peer under both tempId and stable canonical id. */
    fun registerPeerAlias(alias: String, webrtcPeerId: String) {
        if (webrtcPeerId.isBlank()) return
        val mappings = ip.peerChannels
        // The alias always maps to the WebRTC id; a reserved WebRTC id gets no self-mapping and no
        // claim.
        mappings[alias] = webrtcPeerId
        if (webrtcPeerId in IpTransport.reservedPeerIds) {
            AppLogger.info("IP peer alias $alias -> $webrtcPeerId (temporary)")
            return
        }
        // Maps the canonical id to itself so it routes just like the alias.
        mappings[webrtcPeerId] = webrtcPeerId
        if (alias in IpTransport.reservedPeerIds) {
            mappings[alias] = webrtcPeerId
        }
        AppLogger.info("IP peer alias $alias -> $webrtcPeerId")
        // When the alias is reserved, a coroutine in the IP scope waits 750 ms, registers the
        // stable peer and sends a claim. It then waits another 750 ms, refreshes the peer list and
        // sends the claim again.
        if (alias in IpTransport.reservedPeerIds) {
            ip.scope.launch {
                kotlinx.coroutines.delay(750)
                ip.registerStablePeer(alias, webrtcPeerId)
                ip.sendControl(webrtcPeerId, """{"t":"claim","stable":"$alias"}""")
                kotlinx.coroutines.delay(750)
                ip.refreshPeerList()
                ip.sendControl(webrtcPeerId, """{"t":"claim","stable":"$alias"}""")
            }
        }
    }

    /**
     * IP (or Nearby) only — no TURN handoff or MQTT relay.
     */
    suspend fun sendWithRetries(
        peerId: String,
        bytes: ByteArray
    ): Result<Unit> {
        // If wrapping throws, the unwrapped bytes are sent instead.
        val routed = try {
            WireFormat.wrapEnvelope(peerId, bytes)
        } catch (e: Exception) {
            AppLogger.error("route wrap failed \u2013 sending raw", e)
            bytes
        }
        var lastErr: Throwable? = null

        if (ip.isPeerReachable(peerId)) {
            val r = ip.sendPayload(peerId, routed)
            if (r.isSuccess) return r
            lastErr = r.exceptionOrNull()
        }

        // Nearby is tried only after IP is unreachable or fails, and a Nearby failure is not
        // stored in lastErr.
        if (transportPreference.isNearbyBluetoothEnabled() && nearby.endpointNames.isNotEmpty()) {
            val r = nearby.send(peerId, routed)
            if (r.isSuccess) return r
        }

        // One reconnect attempt, then retry while the peer is live.
        runCatching { ip.connectPeer(peerId) }
        var attempt = 0
        while (attempt < RELAY_RETRY_COUNT) {
            kotlinx.coroutines.delay(RELAY_RETRY_DELAY_MS)
            val live = ip.isPeerReachable(peerId)
            // Logs only attempts 1, 6 and 12 to limit log volume.
            if (attempt == 0 || attempt == 5 || attempt == 11) {
                AppLogger.info("send attempt=${attempt + 1} size=${routed.size} to=$peerId live=$live")
            }
            if (live) {
                val r = ip.sendPayload(peerId, routed)
                if (r.isSuccess) return r
                lastErr = r.exceptionOrNull()
            }
            attempt++
        }
        // Returns the last IP error, or "Peer not live – queued" when no IP send was attempted.
        return Result.failure(lastErr ?: IllegalStateException("Peer not live \u2013 queued"))
    }

    /** One IP / Nearby attempt only, no retries. */
    suspend fun trySendLive(peerId: String, bytes: ByteArray): Result<Unit> {
        // Unlike sendWithRetries, a wrap failure falls back to raw bytes without logging.
        val routed = try {
            WireFormat.wrapEnvelope(peerId, bytes)
        } catch (_: Exception) {
            bytes
        }
        if (ip.isPeerReachable(peerId)) {
            val r = ip.sendPayload(peerId, routed)
            if (r.isSuccess) return r
        }
        if (transportPreference.isNearbyBluetoothEnabled() && nearby.endpointNames.isNotEmpty()) {
            val r = nearby.send(peerId, routed)
            if (r.isSuccess) return r
        }
        return Result.failure(IllegalStateException("not live"))
    }

    fun setNearbyActive(active: Boolean) {
        val uid = localUserId
        // Nearby starts only with a known non-blank id and data transport on; every other case
        // stops it. Both paths then refresh the status.
        if (active && !uid.isBlank() && transportPreference.isDataChannelEnabled()) {
            nearby.start(uid)
        } else {
            runCatching { nearby.stop() }
        }
        refreshStatus()
    }

    fun reconnectPeer(peerId: String) {
        runCatching { ip.connectPeer(peerId) }
    }

    fun stopAll() {
        transportPreference.setDataChannelEnabled(false)
        started = false
        // compareAndSet makes sure the network callback is unregistered at most once, even if
        // stopAll runs repeatedly.
        if (networkChangeMonitor.registered.compareAndSet(true, false)) {
            networkChangeMonitor.pendingRefresh?.let { networkChangeMonitor.handler.removeCallbacks(it) }
            networkChangeMonitor.pendingRefresh = null
            try {
                networkChangeMonitor.connectivityManager.unregisterNetworkCallback(networkChangeMonitor.networkCallback)
            } catch (e: Exception) {
                AppLogger.error("unregisterNetworkCallback", e)
            }
        }
        nearby.stop()

        // Tear down IP: signaling socket, WebRTC channels and peer routes.
        ip.active = false
        val signaling = ip.signaling
        signaling.closed.set(true)
        signaling.pendingRetryJob?.cancel()
        signaling.isConnected = false
        try {
            // Close code 1000 is the WebSocket normal-closure code; close errors are ignored and
            // the reference is cleared either way.
            signaling.webSocket?.close(1000, "bye")
        } catch (_: Exception) {
        }
        signaling.webSocket = null
        signaling._connectionState.value = app.signal.ConnectionState.DISCONNECTED
        val webrtc = ip.webRtc
        webrtc.keepAliveTask?.cancel(false)
        webrtc.keepAliveTask = null
        // Data channels are closed before their peer connections, then the factory is disposed and
        // the route map cleared, so no sends are routed afterwards.
        webrtc.dataChannels.values.forEach { it.close() }
        webrtc.dataChannels.clear()
        webrtc.peerConnections.values.forEach { it.close() }
        webrtc.peerConnections.clear()
        webrtc.peerConnectionFactory?.dispose()
        webrtc.peerConnectionFactory = null
        ip.peerChannels.clear()
        ip._connectionState.value = ConnectionState(ChannelType.NONE, isReady = false)

        // Clears the service's running flag and stops it, then publishes the OFF status that
        // startIfNeeded leaves in place while the preference stays off.
        TransportForegroundService.running.set(false)
        context.stopService(Intent(context, TransportForegroundService::class.java))
        _status.value = ConnectionState(ChannelType.NONE, isReady = false, detail = "IP data channel OFF")
    }
}
