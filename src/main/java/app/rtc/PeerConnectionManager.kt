/*
 * Keeps one WebRTC PeerConnection and one ordered DataChannel per remote user id, plus two fixed
 * temporary keys used while an offer and answer are exchanged by QR code. The side with the
 * smaller id makes the offer. Offers are held back by busy slots, a FIFO queue, per-peer cooldowns
 * and signaling backoff, and every teardown goes through disposePeer, which also clears that
 * peer's timing entries. initialize must run first: it sets the local id and the factory, and
 * without the factory createPeerConnection returns null. After that, a health tick on the single
 * scheduler thread pings open channels, drops dead or stale ones, re-requests needed peers and
 * rebuilds the whole stack after a long stall.
 */
package app.rtc

import android.content.Context
import app.chat3.ActiveChatTracker
import app.transport.PeerPresenceStore
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.logging.AppLogger
import org.webrtc.DataChannel
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import app.signal.ReadyMessage
import app.signal.SignalClient
import app.data.session.LicenseManager
import app.data.session.TurnCredentials

/**
 * signalingClient carries Ready messages, wakes and reconnects. turnCredentialRepository decides
 * whether TURN servers go into new connections and whether an offer may start. activeChatTracker
 * makes a peer needed while its chat is active in the foreground. peerActivityBus feeds the wake
 * and connect-request collectors.
 */
class PeerConnectionManager(
    val context: Context,
    val signalingClient: SignalClient,
    val peerActivityBus: PeerPresenceStore,
    val turnCredentialRepository: LicenseManager,
    val activeChatTracker: ActiveChatTracker
) {
    /**
     * SupervisorJob keeps one failing collector or recovery coroutine from cancelling the others
     * launched in this scope; all of them run on the IO dispatcher.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Keyed by peer id or by one of the two temporary manual keys. Entries are added by
     * createPeerConnection, moved by rekeyPeer and removed by disposePeer.
     */
    val peerConnections = ConcurrentHashMap<String, PeerConnection>()
    /** Create/dispose rounds per peer. */
    val connectionAttempts = ConcurrentHashMap<String, Int>()
    /**
     * Same keys as peerConnections. isChannelOpen reads only this map, so a peer with a connection
     * but no channel is never open or live.
     */
    val dataChannels = ConcurrentHashMap<String, DataChannel>()
    /**
     * Null until initialize, and null again during maybeRestartStuckStack if rebuilding fails;
     * createPeerConnection returns null while it is null.
     */
    var peerConnectionFactory: PeerConnectionFactory? = null
    /**
     * Blank until initialize. A blank id makes isOffererFor answer true for every peer.
     */
    var localUserId: String = ""
    /** Key of the temporary manual offer connection. */
    @Volatile var manualPeerKey: String? = null
    /** True while the manual QR flow is open. */
    @Volatile var manualQrActive = false
    /**
     * Set by connectTo when a peer takes a busy slot, and cleared by promoteNextFromFifo when that
     * same peer is done.
     */
    @Volatile var lastOfferPeerId: String? = null
    /**
     * Reverse map from channel to peer id. bindDataChannel uses it to tell whether a channel
     * already has an observer.
     */
    val channelPeerIds = ConcurrentHashMap<DataChannel, String>()
    var keepAliveTask: ScheduledFuture<*>? = null
    /**
     * One thread, so health ticks, QR expiry checks, deferred ICE recovery and the delayed channel
     * poll never run at the same time and wait for each other.
     */
    val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Leading bytes of every keepalive frame built by buildPingPayload.
     */
    val prefixBytes = "OSMIKP1".toByteArray(Charsets.UTF_8)
    /**
     * isRxStale uses the later of this map and lastSeenTimes. The foreground health tick uses
     * lastSeenTimes only when no entry exists here.
     */
    val lastRxTimes = ConcurrentHashMap<String, Long>()
    val lastSeenTimes = ConcurrentHashMap<String, Long>()
    val lastPingTimes = ConcurrentHashMap<String, Long>()
    val lastWakeTimes = ConcurrentHashMap<String, Long>()
    /**
     * Only removed in the code shown, by dropChannel, healOfflinePeers and the stall restart.
     */
    val pendingAcks = ConcurrentHashMap<String, Long>()
    /**
     * healOfflinePeers skips a peer until its deadline here has passed.
     */
    val retryAfterTimes = ConcurrentHashMap<String, Long>()
    /**
     * Marker byte placed right after the prefix in keepalive frames.
     */
    val pingMarker: Byte = 0x01
    val ackMarker: Byte = 0x02
    /**
     * A foreground ping that has gone unanswered for over 12 s marks the channel dead once nothing
     * has arrived for this long.
     */
    val rxTimeoutMs = 20_000L
    /**
     * Age of the last RX or seen time beyond which isRxStale reports stale, which also ends
     * isLive.
     */
    val ackTimeoutMs = 20_000L
    /**
     * enforceLruLimit starts dropping once this many live channels exist, not counting the
     * excluded peer.
     */
    val minPeersForLru = 6
    /**
     * Busy offer slots in the foreground, or when a key request is made.
     */
    val maxConcurrentOffers = 4
    /** Offer slots when the app is not in the foreground. */
    val baseOfferSlots = 2
    /** Last connection request per peer. */
    val lastOfferTimes = ConcurrentHashMap<String, Long>()
    /**
     * Makes sure only one delayed recovery from scheduleIceRecovery is queued at a time.
     */
    val reconnectPending = AtomicBoolean(false)
    /**
     * Peer id to whether its channel is OPEN. pollChannelStates, rekeyPeer, disposePeer and the
     * health tick write it.
     */
    val peerOpenState = MutableStateFlow<Map<String, Boolean>>(emptyMap())
    val peerOpenMap = peerOpenState.asStateFlow()
    val channelStateFlow = MutableStateFlow<Map<String, String>>(emptyMap())
    val channelStateMap = channelStateFlow.asStateFlow()
    /**
     * Peers on the answering side that are allowed to send the offer after waiting too long.
     * connectTo reads it to skip the answerer-only path.
     */
    val takeoverPeers = ConcurrentHashMap.newKeySet<String>()
    /**
     * Used by requestConnection to allow one non-key attempt per peer every 30 s.
     */
    val lastConnectAttempts = ConcurrentHashMap<String, Long>()
    /**
     * Used by healOfflinePeers to run at most once every 10 s.
     */
    val lastHealTime = AtomicLong(0L)
    /** Signaling backoff deadline per peer. */
    val signalingBackoffUntil = ConcurrentHashMap<String, Long>()
    /** Deadline until which a peer counts as deferred. */
    val deferredUntil = ConcurrentHashMap<String, Long>()
    /** When an answer was handled per peer. */
    val answerTimes = ConcurrentHashMap<String, Long>()
    val pendingOffers = ConcurrentHashMap<String, ChunkBuffer>()
    /**
     * Peers someone asked to connect. The stall check and recovery intersect it with needsChannel
     * and existing connections.
     */
    val desiredPeers = ConcurrentHashMap.newKeySet<String>()
    /** When this side started waiting as answerer. */
    val offerStartTimes = ConcurrentHashMap<String, Long>()
    /**
     * Time of the last Ready message per peer; Ready messages are sent at most once every 12 s.
     */
    val readyNudgeTimes = ConcurrentHashMap<String, Long>()
    /**
     * No replay and a buffer of 32, so emissions with no collector are dropped once the buffer is
     * full.
     */
    val relaySignals = MutableSharedFlow<Any>(replay = 0, extraBufferCapacity = 32)
    val relaySignalFlow = relaySignals.asSharedFlow()
    /** Whole frames received per peer (chunked ones after reassembly). */
    val frameEvents = MutableSharedFlow<Pair<String, ByteArray>>(replay = 0, extraBufferCapacity = 256)
    /** Remote ICE candidates counted per sender. */
    val staleMarks = ConcurrentHashMap<String, Int>()
    /** FIFO order for queued offers. */
    val fifoQueue = ConcurrentLinkedQueue<String>()
    /** Peers with an in-flight offer / PC establishment (evict candidates in FIFO). */
    val offerBusyPeers = ConcurrentHashMap.newKeySet<String>()
    /**
     * Counted by recordIceFailure. Cleared by key requests, live peers and the stall restart.
     */
    val failureCounts = ConcurrentHashMap<String, Int>()
    /**
     * Deadline from recordIceFailure. Non-key requests, connectTo and healOfflinePeers skip a peer
     * until it passes.
     */
    val cooldownUntil = ConcurrentHashMap<String, Long>()
    /**
     * The stall restart runs at most once every 90 s.
     */
    val lastRestartAt = AtomicLong(0L)
    /**
     * Zero means no stall is being timed. Otherwise it holds when the current run without any live
     * channel began.
     */
    val stallSince = AtomicLong(0L)
    /** Peers that need a DataChannel. */
    val needsChannel = ConcurrentHashMap.newKeySet<String>()
    val auxiliaryPeerData = ConcurrentHashMap<String, Any>()
    val answerPrefixBytes = "OSMIICE1".toByteArray(Charsets.UTF_8)
    /**
     * Flipped once by resumeFromIdle so its two collectors are launched only on the first call.
     */
    val started = AtomicBoolean(false)
    /**
     * Completion closures for the manual QR flow, keyed by peer id or "manual-offer". Each closure
     * resumes the suspended create call with the local description.
     */
    val pendingCallbacks = ConcurrentHashMap<String, () -> Unit>()
    /** Start time of the manual QR flow. */
    val manualQrStartedAt = AtomicLong(0L)
    /**
     * The setter is private, so only setAppInForeground changes this.
     */
    @Volatile var appInForeground = true
        private set
    /**
     * Shared by both modes of recoverAfterNetworkChange and by scheduleIceRecovery to space out
     * recoveries.
     */
    val lastRecoveryAt = AtomicLong(0L)
    /**
     * Set by connectTo just before createOffer. The age checks that decide whether an offer is
     * stuck are measured from this time.
     */
    val offerSentAt = ConcurrentHashMap<String, Long>()
    /** Start time of the current connection attempt. */
    val connectStartedAt = ConcurrentHashMap<String, Long>()
    /**
     * Lets refreshTurnCredentials run at most once every 20 s.
     */
    val lastLicenseCheckAt = AtomicLong(0L)

    // Timing / limits
    val checkingStuckShortMs = 8_000L
    /**
     * In connectTo, ICE CHECKING gets this long when an answer arrived in the last 30 s; otherwise
     * it gets checkingStuckShortMs.
     */
    val checkingGraceMs = 20_000L
    /** Offer age limit for deferred peers. */
    val pendingOfferTimeoutMs = 30_000L
    /**
     * Age limit for an offer in the foreground, or for an ONLINE peer in connectTo.
     */
    val staleOfferMs = 30_000L
    /**
     * Age limit for an offer in the background.
     */
    val idleStaleMs = 90_000L
    /**
     * Filled from signalingClient.peerStatus. The strings "ONLINE" and "OFFLINE" are compared in
     * connectTo and healOfflinePeers.
     */
    val signalingStatus = ConcurrentHashMap<String, String>()
    val shortCooldownMs = 12_000L
    /** Outbound re-offer cooldown. */
    val recoveryCooldownMs = 20_000L
    /** Manual QR flow expires after this long. */
    val manualQrExpiryMs = 45_000L
    /**
     * logHangCheck logs at most once every 15 s, except when the reason is "stall".
     */
    val lastHangCheckAt = AtomicLong(0L)

    /**
     * A peer counts as deferred only while its deadline lies ahead and it is still mid-offer. A
     * deadline that has passed is removed on read, so later calls return false at once. Deferred
     * peers get pendingOfferTimeoutMs as their offer age limit in sweepStuckOffers,
     * healOfflinePeers and connectTo.
     */
    fun isDeferred(peerId: String): Boolean {
        val until = deferredUntil[peerId] ?: return false
        if (System.currentTimeMillis() >= until) {
            deferredUntil.remove(peerId)
            return false
        }
        return isOfferPending(peerId)
    }

    /**
     * Last-resort recovery. When no peer that needs a channel has had a live one for 40 s in the
     * foreground or 70 s in the background, every connection and the factory are torn down and
     * rebuilt. Example: in the foreground the first stall is seen at t=0 and ticks come every 8 s,
     * so noLiveMs reaches 40 s on the tick at t=40 s; if the previous restart was more than 90 s
     * earlier, the rebuild runs then.
     */
    fun maybeRestartStuckStack() {
        // The needed set is needsChannel intersected with desiredPeers, without blank ids, the
        // local id and the manual keys. An empty set, or any live peer in it, resets the stall
        // clock.
        val needed = (needsChannel intersect desiredPeers)
            .filterNot { it.isBlank() }
            .filter { it != localUserId && !isManualPeer(it) }
            .distinct()
        if (needed.isEmpty()) {
            stallSince.set(0L)
            return
        }
        val liveCount = needed.count { isLive(it) }
        if (liveCount > 0) {
            stallSince.set(0L)
            return
        }
        val now = System.currentTimeMillis()
        // The stall clock starts on the first tick that sees nothing live, and later ticks measure
        // from it.
        if (stallSince.get() == 0L) stallSince.set(now)
        val noLiveMs = now - stallSince.get()
        val threshold = if (appInForeground) 40_000L else 70_000L
        if (noLiveMs < threshold) return
        val diag = "no live DC ${noLiveMs}ms peers=$needed"
        val nowRestart = System.currentTimeMillis()
        // While the 90 s cooldown holds, stallSince is left unchanged, so the first tick after the
        // cooldown ends restarts at once.
        if (nowRestart - lastRestartAt.get() < 90_000L) {
            AppLogger.logger.debug("restartStuckStack cooldown")
            return
        }
        lastRestartAt.set(nowRestart)
        // Resetting the stall clock to the restart time means another restart needs the full
        // threshold again, on top of the 90 s cooldown.
        stallSince.set(nowRestart)
        // The snapshot is taken before teardown so these peers can be marked and requested again
        // afterwards. It comes from needsChannel alone, so the loop below also adds peers to
        // desiredPeers that were not in it before.
        val needSetBefore = needsChannel.filter { !it.isBlank() && !isManualPeer(it) }.distinct()
        logHangCheck("stall")
        AppLogger.logger.warn("STALL restart stack: $diag needed=$needSetBefore")
        // cancel(false) does not interrupt a tick that may be running this very code;
        // startKeepAlive below schedules a new task.
        try {
            keepAliveTask?.cancel(false)
            keepAliveTask = null
        } catch (_: Exception) {}
        peerConnections.keys.toList().forEach { pid ->
            try { disposePeer(pid) } catch (_: Exception) {}
        }
        // All throttling state is cleared so the re-requests below are not held back by old
        // cooldowns, backoffs or the 30 s attempt limit.
        offerBusyPeers.clear()
        fifoQueue.clear()
        cooldownUntil.clear()
        failureCounts.clear()
        pendingAcks.clear()
        retryAfterTimes.clear()
        signalingBackoffUntil.clear()
        lastConnectAttempts.clear()
        lastHealTime.set(0L)
        lastRecoveryAt.set(0L)
        // The factory is rebuilt the same way initialize builds it, but
        // PeerConnectionFactory.initialize is not called again. If building fails, the field stays
        // null and createPeerConnection returns null.
        try { peerConnectionFactory?.dispose() } catch (_: Exception) {}
        peerConnectionFactory = null
        try {
            val enc = DefaultVideoEncoderFactory(null, true, true)
            val dec = DefaultVideoDecoderFactory(null as EglBase.Context?)
            peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(enc)
                .setVideoDecoderFactory(dec)
                .createPeerConnectionFactory()
            AppLogger.logger.info("PeerConnectionFactory recreated")
        } catch (e: Exception) {
            AppLogger.logger.error("factory recreate", throwable = e)
        }
        try {
            signalingClient.reconnectNow()
        } catch (_: Exception) {}
        // Needed here because the keepalive task was cancelled above.
        startKeepAlive()
        // Each peer in the snapshot gets a wake request and then a key request, which skips the
        // cooldown and the no-message check.
        needSetBefore.forEach { pid ->
            needsChannel.add(pid)
            desiredPeers.add(pid)
            try { sendWake(pid) } catch (_: Exception) {}
            try {
                requestConnection(pid, key = true)
            } catch (_: Exception) {}
        }
    }

    /**
     * After license activation: rebuild ICE so the licensed TURN relay is used.
     */
    fun rebuildAfterLicense() {
        AppLogger.logger.info("rebuildAfterLicenseActivated – force ICE rebuild with licensed TURN")
        // Resetting the time lets the forced recovery below pass its 12 s cooldown. Every
        // non-manual connection is disposed first, so that recovery finds no candidates of its own
        // and mostly reconnects signaling. The actual re-offers come from the launched loop.
        lastRecoveryAt.set(0L)
        val rebuilt = peerConnections.keys.filter { !isManualPeer(it) }
        rebuilt.forEach { pid -> disposePeer(pid) }
        recoverAfterNetworkChange(forceIce = true, turnOk = true)
        scope.launch {
            rebuilt.forEach { pid -> if (needsConnection(pid)) requestConnection(pid, key = true) }
        }
    }

    /**
     * There are two modes. With forceIce, only peers that have a connection, are desired, need a
     * channel and whose channel is not open are rebuilt, at most once every 12 s. Without it,
     * nothing happens while any channel is live; otherwise every non-manual connection without an
     * open channel is disposed and requested again, at most once every 10 s. Both modes share
     * lastRecoveryAt, so a call in one mode can hold back a call in the other.
     */
    fun recoverAfterNetworkChange(forceIce: Boolean, turnOk: Boolean) {
        if (isManualQrActive()) AppLogger.logger.info("recoverAfterNetworkChange: QR active – rebuild real peers only")
        try {
            if (!signalingClient.connected) signalingClient.reconnectNow()
        } catch (e: Exception) {
            AppLogger.logger.warnError("recover signaling", throwable = e)
        }
        // Channel states are polled first, so open reflects closures that happened since the last
        // tick.
        pollChannelStates()
        val open = getOpenPeers()
        AppLogger.logger.info("recoverAfterNetworkChange forceIce=$forceIce turnOk=$turnOk open=$open")
        val nowRec = System.currentTimeMillis()
        if (forceIce) {
            if (nowRec - lastRecoveryAt.get() < 12_000L) {
                AppLogger.logger.debug("recoverAfterNetworkChange short cooldown (12s)")
                return
            }
            lastRecoveryAt.set(nowRec)
            // A candidate must be in peerConnections, desiredPeers and needsChannel, must not be a
            // manual key, must have a channel that is not open and must still need a connection.
            val needDeadDcs = (peerConnections.keys intersect desiredPeers intersect needsChannel)
                .filterNot { it == "manual-offer" || it == "remote-peer" }
                .filterNot { it.isBlank() }
                .filterNot { isChannelOpen(it) }
                .filter { needsConnection(it) }
                .distinct()
            // Counts needed peers without a live channel, including peers that have no connection
            // at all.
            val notLive = needsChannel.filterNot { isManualPeer(it) }.filterNot { isLive(it) }
            // The rebuild is skipped only when some channel is live, no candidate has a dead
            // channel and every needed peer is live.
            if (open.isNotEmpty() && needDeadDcs.isEmpty() && notLive.isEmpty()) {
                AppLogger.logger.info("recoverAfterNetworkChange – DC open $open, skip rebuild")
                startKeepAlive()
                return
            }
            val dead = needDeadDcs
            if (dead.isEmpty()) {
                AppLogger.logger.info("recoverAfterNetworkChange – no peers to rebuild")
                return
            }
            // Connections are disposed even while signaling is offline. The collector in
            // initialize calls resumeFromIdle once signaling reports CONNECTED.
            dead.forEach { pid -> disposePeer(pid) }
            if (!signalingClient.connected) {
                AppLogger.logger.warn("recoverAfterNetworkChange – signaling offline; peers cleared, wait reconnect")
                return
            }
            if (!turnOk) {
                AppLogger.logger.warn("TURN not reachable on current network – delayed re-offer for ${dead.size} peer(s)")
                scope.launch {
                    dead.forEach { pid ->
                        if (needsConnection(pid)) requestConnection(pid, key = true)
                    }
                }
                return
            }
            // Re-requests run in the IO scope with key=true, off the calling thread.
            scope.launch {
                dead.forEach { pid ->
                    if (needsConnection(pid)) requestConnection(pid, key = true)
                    else sendWake(pid)
                }
            }
            return
        }
        // In plain mode with a live channel, only the keepalive is ensured and one health tick
        // runs right away.
        if (open.isNotEmpty()) {
            startKeepAlive()
            runHealthTick()
            return
        }
        if (!signalingClient.connected) {
            AppLogger.logger.info("recoverAfterNetworkChange – signaling offline, skip re-offer")
            return
        }
        // Half of recoveryCooldownMs, which is 10 s.
        if (nowRec - lastRecoveryAt.get() < recoveryCooldownMs / 2) {
            AppLogger.logger.debug("recoverAfterNetworkChange cooldown")
            return
        }
        lastRecoveryAt.set(nowRec)
        scope.launch {
            // The key list is copied before any disposal changes the map.
            val stale = peerConnections.keys.toList()
                .filterNot { it.isBlank() }
                .filterNot { isManualPeer(it) }
                .filter { !isChannelOpen(it) }
            stale.forEach { pid ->
                disposePeer(pid)
                if (needsConnection(pid)) requestConnection(pid, key = true)
            }
        }
    }

    /** Detects DataChannels that closed and publishes the open map. */
    fun pollChannelStates() {
        // Prune temp manual peers whose DataChannel is not open.
        if (hasLiveDataChannel()) {
            // The temporary manual connections are pruned only while at least one channel is live,
            // so an exchange still under way is kept when nothing else is connected.
            listOf("manual-offer", "remote-peer").forEach { pid ->
                if (peerConnections.containsKey(pid) && !isChannelOpen(pid)) {
                    AppLogger.logger.info("Prune zombie temp peer $pid")
                    disposePeer(pid)
                }
            }
        }
        // With no channels, an empty map is published once and the method returns.
        if (dataChannels.isEmpty()) {
            if (peerOpenState.value.isNotEmpty()) peerOpenState.value = emptyMap()
            return
        }
        // A state read that throws counts as closed. The snapshot replaces the whole map, so only
        // keys still in dataChannels remain.
        val snapshot = dataChannels.entries.associate { (peerId, channel) ->
            peerId to try { channel.state() == DataChannel.State.OPEN } catch (_: Exception) { false }
        }
        // Comparing with the current value keeps the debug log to real changes.
        if (snapshot != peerOpenState.value) {
            peerOpenState.value = snapshot
            AppLogger.logger.debug("WebRTC dataChannel poll: $snapshot")
        }
    }

    /** Refreshes TURN-dependent state, at most every 20s. */
    fun refreshTurnCredentials() {
        // At most one refresh every 20 s. It runs a plain, non-forced recovery in the IO scope,
        // and that path only logs turnOk.
        val now = System.currentTimeMillis()
        if (now - lastLicenseCheckAt.get() < 20_000L) return
        lastLicenseCheckAt.set(now)
        scope.launch {
            recoverAfterNetworkChange(
                forceIce = false,
                turnOk = turnCredentialRepository.hasValidTurnCredentials()
            )
        }
    }

    /**
     * Moves the PC and DataChannel from a temporary key to the real peer id.
     */
    fun rekeyPeer(tempKey: String, toPeerId: String) {
        // A same-key call does nothing. Entries are moved, not merged, so anything already stored
        // under toPeerId is overwritten. peerOpenState changes only when a channel was moved, and
        // manualPeerKey follows the move.
        if (tempKey == toPeerId) return
        val pc = peerConnections.remove(tempKey)
        if (pc != null) peerConnections[toPeerId] = pc
        val ch = dataChannels.remove(tempKey)
        if (ch != null) {
            dataChannels[toPeerId] = ch
            channelPeerIds[ch] = toPeerId
            val open = try { ch.state() == DataChannel.State.OPEN } catch (_: Exception) { false }
            peerOpenState.value = peerOpenState.value.toMutableMap().apply {
                remove(tempKey)
                put(toPeerId, open)
            }
        }
        if (manualPeerKey == tempKey) manualPeerKey = toPeerId
        AppLogger.logger.info("rekeyPeer $tempKey → $toPeerId")
    }

    /**
     * Frees the finished peer's slot, then starts queued peers until the busy set is full. There
     * is 1 slot while any peer needs a channel, otherwise 4 in the foreground and 2 in the
     * background. Queued entries that are open, or equal to the finished peer, are dropped without
     * being started. connectTo may call back in here when it stops early; each poll removes one
     * entry, so the loop ends once the queue is empty.
     */
    fun promoteNextFromFifo(doneUserId: String) {
        offerBusyPeers.remove(doneUserId)
        if (lastOfferPeerId == doneUserId) lastOfferPeerId = null
        val slots = if (needsChannel.isNotEmpty()) 1 else if (appInForeground) maxConcurrentOffers else baseOfferSlots
        while (offerBusyPeers.size < slots) {
            val next = fifoQueue.poll() ?: break
            if (next != doneUserId && !isChannelOpen(next)) {
                AppLogger.logger.info("FIFO next $next")
                connectTo(next, key = false)
            }
        }
    }

    /** Requests a DataChannel to [peerId]; [key] forces it past cooldowns. */
    fun requestConnection(peerId: String, key: Boolean) {
        // Blank ids, the local id and manual keys are ignored.
        if (peerId.isBlank() || peerId == localUserId) return
        if (isManualPeer(peerId)) return
        // Without key, the peer must need a connection: either it is in needsChannel or its chat
        // is active in the foreground.
        if (!key && !needsConnection(peerId)) {
            AppLogger.logger.debug("requestConnection skip $peerId – no message")
            return
        }
        // Recorded even when nothing is sent below. Other sweeps read lastOfferTimes to leave a
        // recently requested peer alone for 30 s or 180 s.
        desiredPeers.add(peerId)
        lastOfferTimes[peerId] = System.currentTimeMillis()
        // A key request starts the failure count and cooldown over.
        if (key) {
            cooldownUntil.remove(peerId)
            failureCounts.remove(peerId)
        }
        // A live channel ends the request and clears all retry bookkeeping, so later failures
        // start from zero.
        if (isLive(peerId)) {
            failureCounts.remove(peerId)
            cooldownUntil.remove(peerId)
            offerStartTimes.remove(peerId)
            readyNudgeTimes.remove(peerId)
            lastConnectAttempts.remove(peerId)
            takeoverPeers.remove(peerId)
            signalingBackoffUntil.remove(peerId)
            return
        }
        // A channel that is open but has had no RX for over 20 s is dropped, so a new offer can
        // replace it.
        if (isChannelOpen(peerId) && isRxStale(peerId)) {
            AppLogger.logger.warn("requestConnection $peerId – OPEN but stale, drop and reoffer")
            dropChannel(peerId)
        }
        if (!key && isCooldownActive(peerId)) {
            AppLogger.logger.debug("requestConnection $peerId – cooldown")
            return
        }
        val now = System.currentTimeMillis()
        // Signaling backoff applies to key requests as well.
        val sigUntil = signalingBackoffUntil[peerId] ?: 0L
        if (now < sigUntil) {
            AppLogger.logger.debug("requestConnection $peerId – signaling still unreachable ${sigUntil - now}ms")
            return
        }
        // Non-key requests get through at most once every 30 s per peer; key requests also update
        // the time.
        val lastAttempt = lastConnectAttempts[peerId] ?: 0L
        if (!key && now - lastAttempt < 30_000L) return
        lastConnectAttempts[peerId] = now
        // The offering side goes straight to connectTo.
        if (isOffererFor(peerId)) {
            offerStartTimes.remove(peerId)
            connectTo(peerId, key = key)
        } else {
            // The answering side waits for the other side's offer. The wait clock starts on the
            // first request and is cleared by disposePeer and the offerer path, and reset by a
            // takeover.
            val since = offerStartTimes.getOrPut(peerId) { now }
            val waited = now - since
            // This side takes over offering after 45 s for a peer in needsChannel, or after 120 s
            // otherwise. Example: a first request at t=0 for a needed peer, then a key request at
            // t=46 s with signaling connected and no offer pending, makes this side send the
            // offer.
            val takeoverAfterMs = if (needsChannel.contains(peerId)) {
                45_000L
            } else {
                120_000L
            }
            if (waited >= takeoverAfterMs &&
                !isOfferPending(peerId) &&
                (key || !isCooldownActive(peerId)) &&
                signalingClient.connected
            ) {
                AppLogger.logger.warn("Answerer takeover after ${waited}ms – offer $peerId")
                // The clock is reset so another takeover needs the full wait again. takeoverPeers
                // lets connectTo go past its answerer check.
                offerStartTimes[peerId] = now
                takeoverPeers.add(peerId)
                connectTo(peerId, key = true)
                return
            }
            // Otherwise a Ready message goes out at most once every 12 s, and only while there is
            // no ICE connection, no open channel and no pending offer.
            val nudgeLast = readyNudgeTimes[peerId] ?: 0L
            if (!isIceConnected(peerId) && !isChannelOpen(peerId) && !isOfferPending(peerId)) {
                if (now - nudgeLast < 12_000L) return
                readyNudgeTimes[peerId] = now
                try {
                    signalingClient.send(ReadyMessage(localUserId, peerId))
                    AppLogger.logger.info("Answerer Ready → $peerId (waited=${waited}ms)")
                } catch (e: Exception) {
                    AppLogger.logger.warnError("Ready nudge to $peerId", throwable = e)
                }
            }
        }
    }

    fun resumeFromIdle() {
        // compareAndSet makes sure the status and wake collectors are launched only once for the
        // life of the manager.
        if (started.compareAndSet(false, true)) {
            scope.launch {
                signalingClient.peerStatus.collect { (peerId, status) -> signalingStatus[peerId] = status }
            }
            scope.launch {
                peerActivityBus.wakes.collect { peerId -> sendWake(peerId) }
            }
        }
        // Polling, keepalive and a tick run before the TURN and signaling checks, so health work
        // still happens when the rest of the method stops early.
        pollChannelStates()
        startKeepAlive()
        runHealthTick()
        // With TURN missing, credentials are refreshed instead, and the re-requests wait for a
        // later call.
        if (!turnCredentialRepository.hasValidTurnCredentials()) {
            AppLogger.logger.info("resumeFromIdle – TURN missing after idle, refresh first")
            refreshTurnCredentials()
            return
        }
        if (!signalingClient.connected) {
            AppLogger.logger.info("resumeFromIdle – signaling offline")
            return
        }
        // Covers peers that have a connection, are desired and need a channel, excluding the local
        // id and manual keys.
        val active = (peerConnections.keys intersect desiredPeers intersect needsChannel)
            .filter { it != localUserId && !isManualPeer(it) }
            .distinct()
        val live = active.filter { isLive(it) }
        if (live.isNotEmpty()) {
            AppLogger.logger.debug("resumeFromIdle live=${live.size}")
        }
        for (id in active) {
            // Leave live or ICE-connected peers alone.
            if (isLive(id) || isIceConnected(id)) continue
            val sigState = try {
                peerConnections[id]?.signalingState()
            } catch (_: Exception) {
                null
            }
            // A connection left in either offer state is disposed, so the request below starts a
            // fresh negotiation.
            val localOfferPending = sigState == PeerConnection.SignalingState.HAVE_LOCAL_OFFER ||
                sigState == PeerConnection.SignalingState.HAVE_REMOTE_OFFER
            if (localOfferPending) {
                deferredUntil.remove(id)
                disposePeer(id)
            }
            // Non-key, so cooldowns and the 30 s attempt limit still apply.
            if (needsConnection(id)) requestConnection(id, key = false)
        }
    }

    /** Asks signaling to wake [peerId] via FCM when no DataChannel is open. */
    fun sendWake(peerId: String) {
        // Skipped for blank or manual ids, live peers and peers that need no connection; otherwise
        // sent at most once every 8 s per peer. disposePeer clears lastWakeTimes, so a peer can be
        // woken right after being disposed.
        if (peerId.isBlank() || isManualPeer(peerId)) return
        if (isLive(peerId)) return
        val now = System.currentTimeMillis()
        val last = lastWakeTimes[peerId] ?: 0L
        if (!needsConnection(peerId)) return
        if (now - last < 8_000L) return
        lastWakeTimes[peerId] = now
        try {
            signalingClient.sendWake(peerId)
            AppLogger.logger.info("FCM wake requested for $peerId (no open DC)")
        } catch (e: Exception) {
            AppLogger.logger.warnError("sendWake", throwable = e)
        }
    }

    /**
     * Runs every 8 s from startKeepAlive and also on demand. Background ticks ping open channels
     * only every 45 s, treat failed, closed or long-disconnected ICE as dead and re-request with
     * key=true. Foreground ticks ping every needed open channel on each tick, treat an unanswered
     * ping as dead and re-request with key=false. Both end with stale-connection disposal, the LRU
     * limit and the stall check.
     */
    fun runHealthTick() {
        if (!appInForeground) {
            val now = System.currentTimeMillis()
            val deadBg = mutableListOf<String>()
            dataChannels.entries.toList().forEach { (pid, ch) ->
                if (isManualPeer(pid)) return@forEach
                try {
                    if (ch.state() != DataChannel.State.OPEN) return@forEach
                    val ice = try {
                        peerConnections[pid]?.iceConnectionState()
                    } catch (_: Exception) {
                        null
                    }
                    val failed = ice == PeerConnection.IceConnectionState.FAILED ||
                        ice == PeerConnection.IceConnectionState.CLOSED
                    // DISCONNECTED counts as dead only when the last request is over 45 s old; a
                    // peer requested more recently is kept.
                    val iceDisconnected = ice == PeerConnection.IceConnectionState.DISCONNECTED &&
                        now - (lastOfferTimes[pid] ?: 0L) > 45_000L
                    if (failed || iceDisconnected) {
                        deadBg += pid
                        return@forEach
                    }
                    val lastPing = lastPingTimes[pid] ?: 0L
                    if (now - lastPing > 45_000L) {
                        // The ping is sent with the binary flag set. A false return from send
                        // marks the peer dead.
                        val sent = ch.send(DataChannel.Buffer(ByteBuffer.wrap(buildPingPayload(pingMarker)), true))
                        lastPingTimes[pid] = now
                        if (!sent) deadBg += pid
                    }
                } catch (_: Exception) {
                }
            }
            deadBg.distinct().forEach { pid ->
                AppLogger.logger.warn("BG ICE dead $pid – drop")
                try {
                    // false is published first; disposePeer then removes the key, so subscribers
                    // may see false only briefly.
                    peerOpenState.value = peerOpenState.value + (pid to false)
                    disposePeer(pid)
                    if (needsConnection(pid)) requestConnection(pid, key = true)
                } catch (_: Exception) {}
            }
            disposeStaleConnections()
            try {
                enforceLruLimit(null)
            } catch (_: Exception) {}
            try {
                maybeRestartStuckStack()
            } catch (_: Exception) {}
            return
        }
        val now = System.currentTimeMillis()
        val dead = mutableListOf<String>()
        var hasOpenChannel = false
        dataChannels.entries.toList().forEach { (peerId, ch) ->
            if (isManualPeer(peerId)) return@forEach
            try {
                if (ch.state() != DataChannel.State.OPEN) return@forEach
                hasOpenChannel = true
                // Keepalive only for peers that need a connection
                if (!needsConnection(peerId)) return@forEach

                // The seen time is used only when no RX time exists for the peer.
                val lastRx = lastRxTimes[peerId] ?: lastSeenTimes[peerId] ?: 0L
                val lastPing = lastPingTimes[peerId] ?: 0L
                val pcState = try {
                    peerConnections[peerId]?.iceConnectionState()
                } catch (_: Exception) {
                    null
                }

                // A channel is dead when a ping went out over 12 s ago and nothing has arrived in
                // the last 20 s, or ever. Example: a ping at t=0 goes unanswered and the last RX
                // was at t=-10 s. The tick at t=8 s passes, since 8 is not over 12. The tick at
                // t=16 s marks it dead, since 16 > 12 and 26 > 20.
                val rxStale =
                    lastPing > 0L && now - lastPing > 12_000L && (lastRx == 0L || now - lastRx > rxTimeoutMs)
                if (rxStale) {
                    AppLogger.logger.warn(
                        "DC dead (no RX ${now - lastRx}ms ice=$pcState) peer=$peerId – force recover"
                    )
                    dead += peerId
                    return@forEach
                }

                val sent = ch.send(DataChannel.Buffer(ByteBuffer.wrap(buildPingPayload(pingMarker)), true))
                // The ping time moves forward only when the previous ping was answered, meaning RX
                // at or after it. An unanswered ping keeps its old time, so the 12 s check above
                // can fire.
                if (lastPing == 0L || lastRx >= lastPing) lastPingTimes[peerId] = now
                if (!sent) {
                    AppLogger.logger.warn("keepalive ping send returned false for $peerId")
                    dead += peerId
                }
            } catch (e: Exception) {
                AppLogger.logger.warnError("keepalive send failed $peerId", throwable = e)
                dead += peerId
            }
        }
        // Stale disposal and the LRU limit run before the dead list is handled.
        disposeStaleConnections()
        try {
            enforceLruLimit(null)
        } catch (_: Exception) {}
        // Non-key re-request, so the usual cooldown and 30 s attempt limit apply.
        dead.distinct().forEach { peerId ->
            try {
                peerOpenState.value = peerOpenState.value + (peerId to false)
                disposePeer(peerId)
                if (needsConnection(peerId)) requestConnection(peerId, key = false)
            } catch (e: Exception) {
                AppLogger.logger.warnError("dead DC recover $peerId", throwable = e)
            }
        }
        // Healing runs only when no channel at all is open.
        if (!hasOpenChannel) {
            try {
                healOfflinePeers()
            } catch (e: Exception) {
                AppLogger.logger.warnError("healOfflinePeers", throwable = e)
            }
        }
        if (!hasOpenChannel) {
            AppLogger.logger.debug("No open DC – health tick continues")
        }
        try {
            maybeRestartStuckStack()
        } catch (e: Exception) {
            AppLogger.logger.warnError("maybeRestartStuckStack", throwable = e)
        }
        try {
            // Rate-limited to once every 15 s inside logHangCheck.
            logHangCheck(reason = "tick")
        } catch (_: Exception) {}
    }

    /**
     * Coming to the foreground only sets the flag. Going to the background releases connections
     * that are not doing anything useful.
     */
    fun setAppInForeground(inForeground: Boolean) {
        appInForeground = inForeground
        AppLogger.logger.debug("WebRTC appInForeground=$inForeground")
        if (!inForeground) {
            val now = System.currentTimeMillis()
            val openAll = peerConnections.keys.toList().filter { !isManualPeer(it) }
            openAll.forEach { pid ->
                val requestedAt = lastOfferTimes[pid] ?: 0L
                // A peer requested in the last 30 s is kept.
                if (requestedAt > 0L && now - requestedAt < 30_000L) return@forEach
                if (isChannelOpen(pid)) return@forEach
                val ice = try {
                    peerConnections[pid]?.iceConnectionState()
                } catch (_: Exception) {
                    null
                }
                // Any ICE state that is still working or connected keeps the connection. Failed,
                // disconnected, closed, or unreadable (null) states release it, and the peer is
                // removed from desiredPeers and needsChannel so nothing asks for it again.
                if (ice == PeerConnection.IceConnectionState.NEW ||
                    ice == PeerConnection.IceConnectionState.CHECKING ||
                    ice == PeerConnection.IceConnectionState.CONNECTED ||
                    ice == PeerConnection.IceConnectionState.COMPLETED
                ) {
                    return@forEach
                }
                AppLogger.logger.info("Idle release (background) – dispose PC $pid")
                desiredPeers.remove(pid)
                needsChannel.remove(pid)
                disposePeer(pid)
            }
            // With no connections left, the desired set is cleared and the keepalive stops;
            // startKeepAlive schedules it again later.
            if (peerConnections.isEmpty()) {
                desiredPeers.clear()
                keepAliveTask?.cancel(false)
                keepAliveTask = null
            }
            return
        }
    }

    /**
     * The channel is always stored under the peer id. A channel that already has an observer only
     * gets its reverse mapping updated, so it never gets a second observer.
     */
    fun bindDataChannel(peerId: String, channel: DataChannel) {
        dataChannels[peerId] = channel
        if (channelPeerIds.containsKey(channel)) {
            channelPeerIds[channel] = peerId
            AppLogger.logger.info("DataChannel already observed – rebind peerId=$peerId only")
            return
        }
        channelPeerIds[channel] = peerId
        channel.registerObserver(PeerDataChannelObserver(this, channel, peerId))
    }

    /** The side with the smaller user id creates the offer. */
    fun isOffererFor(peerId: String): Boolean {
        // Ids are compared with String.compareTo, by UTF-16 code units. For example, "alice" makes
        // the offer to "bob", and "bob" waits for "alice". A blank local id always offers; a blank
        // or own peer id never does.
        val local = localUserId
        if (local.isBlank()) return true
        if (peerId.isBlank() || peerId == local) return false
        return local < peerId
    }

    /**
     * True while the peer is in needsChannel, whatever the foreground state, or while the app is
     * in the foreground and the peer's chat is active. The sweeps use this to decide whether to
     * keep or dispose a connection.
     */
    fun needsConnection(peerId: String): Boolean {
        if (needsChannel.contains(peerId)) return true
        return appInForeground && activeChatTracker.isPeerActive(peerId)
    }

    /**
     * Clears offers stuck in HAVE_LOCAL_OFFER / HAVE_REMOTE_OFFER.
     */
    fun sweepStuckOffers() {
        // A connection is cleared only when all of these hold: it is not manual, its channel is
        // not open, it was not requested in the last 180 s, it has an offer-sent time, and it has
        // sat in an offer state for at least the limit. The limit is 30 s in the foreground, 90 s
        // in the background and 30 s when deferred. Clearing records a failure, which starts a
        // cooldown, frees the FIFO slot and disposes the connection.
        val now = System.currentTimeMillis()
        val staleMs = if (appInForeground) staleOfferMs else idleStaleMs
        peerConnections.keys.toList().forEach { pid ->
            if (isManualPeer(pid) || isChannelOpen(pid)) return@forEach
            val requestedAt = lastOfferTimes[pid] ?: 0L
            if (requestedAt > 0L && now - requestedAt < 180_000L) return@forEach
            val sig = try {
                peerConnections[pid]?.signalingState()
            } catch (_: Exception) {
                null
            }
            val sentAt = offerSentAt[pid] ?: return@forEach
            val staleLimit = if (isDeferred(pid)) pendingOfferTimeoutMs else staleMs
            if (sig == PeerConnection.SignalingState.HAVE_LOCAL_OFFER ||
                sig == PeerConnection.SignalingState.HAVE_REMOTE_OFFER
            ) {
                if (now - sentAt >= staleLimit) {
                    AppLogger.logger.warn("sweepStuckOffers: $pid $sig age=${now - sentAt}ms – clear")
                    recordIceFailure(pid)
                    promoteNextFromFifo(pid)
                    disposePeer(pid)
                }
            }
        }
    }

    /**
     * Re-requests connections for needed peers and recreates stuck offers.
     */
    fun healOfflinePeers() {
        // While signaling is offline, only a reconnect is attempted and no offers are made.
        if (!signalingClient.connected) {
            AppLogger.logger.debug("healOfflinePeers: signaling offline – force reconnect hint")
            try { signalingClient.reconnectNow() } catch (e: Exception) {
                AppLogger.logger.warnError("signaling reconnectNow", throwable = e)
            }
            return
        }
        val now = System.currentTimeMillis()
        // Runs at most once every 10 s.
        if (now - lastHealTime.get() < 10_000L) return
        lastHealTime.set(now)

        val allPeers = peerConnections.keys.toList()
        // A peer must be in needsChannel, have a connection and still need one; the manual keys
        // and the local id are left out.
        val peers = (needsChannel intersect allPeers.filter { needsConnection(it) })
            .filterNot { it == "manual-offer" || it == "remote-peer" || it == localUserId }
            .distinct()
        if (peers.isEmpty()) return
        val staleMs = if (appInForeground) staleOfferMs else idleStaleMs

        // A live peer has its retry state cleared and is skipped.
        peers.forEach { pid ->
            if (isLive(pid)) {
                failureCounts.remove(pid)
                cooldownUntil.remove(pid)
                pendingAcks.remove(pid)
                retryAfterTimes.remove(pid)
                return@forEach
            }
            if (isChannelOpen(pid) && isRxStale(pid)) {
                AppLogger.logger.warn("healOfflinePeers: stale OPEN $pid – drop")
                dropChannel(pid)
            }
            val retryAfter = retryAfterTimes[pid] ?: 0L
            // Skipped while a retry-after time is ahead, during cooldown, or while signaling
            // reports the peer as OFFLINE.
            if (now < retryAfter || isCooldownActive(pid)) return@forEach
            if (signalingStatus[pid] == "OFFLINE") {
                AppLogger.logger.debug("healOfflinePeers: skip $pid signaling OFFLINE")
                return@forEach
            }

            // Background: no new offer while one is already in flight.
            if (!appInForeground && isOfferPending(pid)) return@forEach

            val backoffUntil = signalingBackoffUntil[pid] ?: 0L
            if (now < backoffUntil) {
                AppLogger.logger.debug("healOfflinePeers: skip offline $pid")
                return@forEach
            }

            val sig = try {
                peerConnections[pid]?.signalingState()
            } catch (_: Exception) {
                null
            }
            val ice = try {
                peerConnections[pid]?.iceConnectionState()
            } catch (_: Exception) {
                null
            }
            // A connection in CHECKING within 20 s of an answer is left alone. Without a recorded
            // answer, the age is Long.MAX_VALUE, so this check does not hold.
            val answerAge = answerTimes[pid]?.let { now - it } ?: Long.MAX_VALUE
            if (ice == PeerConnection.IceConnectionState.CHECKING && answerAge < checkingGraceMs) {
                AppLogger.logger.debug("healOfflinePeers: skip $pid ICE CHECKING after answer")
                return@forEach
            }
            val sentAt = offerSentAt[pid] ?: 0L
            val frozenAge = if (sentAt > 0L) now - sentAt else Long.MAX_VALUE

            // Not mid-offer: the peer is requested again unless an offer went out within staleMs
            // or it no longer needs a connection. && binds tighter than ||. Every peer here is in
            // needsChannel, so this is a key request that skips the cooldown.
            if (sig != PeerConnection.SignalingState.HAVE_LOCAL_OFFER &&
                sig != PeerConnection.SignalingState.HAVE_REMOTE_OFFER
            ) {
                val justSent = offerSentAt[pid] ?: 0L
                if (justSent > 0 && now - justSent < staleMs || !needsConnection(pid)) return@forEach
                AppLogger.logger.info("healOfflinePeers: requestConnection $pid fg=$appInForeground")
                requestConnection(pid, key = needsChannel.contains(pid))
                return@forEach
            }
            // Mid-offer: the connection is recreated once it passes the stale limit and has not
            // been requested within 180 s. Nothing is sent here. The recorded failure's cooldown
            // of 8 s or 35 s, and the 10 s heal limit, set when a later pass requests it again.
            val requestedAt = lastOfferTimes[pid] ?: 0L
            if (requestedAt > 0L && now - requestedAt < 180_000L) return@forEach
            val staleThreshold = if (isDeferred(pid)) pendingOfferTimeoutMs else staleMs
            if (frozenAge < staleThreshold) return@forEach
            AppLogger.logger.warn("healOfflinePeers: stuck $pid $sig age=${frozenAge}ms fg=$appInForeground – recreate")
            recordIceFailure(pid)
            deferredUntil.remove(pid)
            disposePeer(pid)
        }
    }

    /**
     * The scheduled call to isManualQrActive 45 s later clears the flag if it has expired, so the
     * flag does not stay set when nobody asks. If a new flow started in between, the age is under
     * 45 s and the flag stays.
     */
    private fun markManualQrStarted(reason: String) {
        manualQrActive = true
        manualQrStartedAt.set(System.currentTimeMillis())
        AppLogger.logger.info("manualQrInProgress=true ($reason)")
        scheduler.schedule(Runnable { isManualQrActive() }, manualQrExpiryMs, TimeUnit.MILLISECONDS)
    }

    private fun finishAnswer(
        peerId: String,
        label: String?,
        cont: CancellableContinuation<Result<ManualSignalPayload>>,
        pc: PeerConnection
    ) {
        // Completes the continuation only once; a later call after completion or cancellation
        // returns at once. The answer is built from whatever local description the connection
        // holds at call time.
        if (!cont.isActive) return
        pendingCallbacks.remove(peerId)
        val local = pc.localDescription
        if (local != null) {
            val answer = ManualSignalPayload(type = "answer", from = localUserId, sdp = local.description, displayName = label)
            // The cancellation handler passed to resume does nothing.
            cont.resume(Result.success(answer)) { }
        } else {
            cont.resume(Result.failure(IllegalStateException("No local description for answer"))) { }
        }
    }

    internal fun finishOffer(
        label: String?,
        cont: CancellableContinuation<Result<ManualSignalPayload>>,
        pc: PeerConnection
    ) {
        // Same pattern as finishAnswer, for the "manual-offer" key. The signaling state is only
        // logged and placed in the error text.
        if (!cont.isActive) return
        pendingCallbacks.remove("manual-offer")
        val local = pc.localDescription
        var state: String? = "?"
        try {
            state = pc.signalingState()?.name
        } catch (_: Exception) {}
        AppLogger.logger.info("finishOffer signalingState=$state hasLocal=${local != null}")
        if (local != null) {
            val offer = ManualSignalPayload(type = "offer", from = localUserId, sdp = local.description, displayName = label)
            cont.resume(Result.success(offer)) { }
        } else {
            cont.resume(Result.failure(IllegalStateException("No local description (state=$state)"))) { }
        }
    }

    fun scheduleIceRecovery(reason: String, delaySeconds: Long) {
        // The QR check only logs; recovery goes ahead either way.
        if (isManualQrActive()) {
            AppLogger.logger.debug("ICE recovery while QR active ($reason) – real peers only")
        }
        val now = System.currentTimeMillis()
        // Skipped within 20 s of the last recovery. The forced recovery it schedules also has its
        // own 12 s cooldown.
        if (now - lastRecoveryAt.get() < recoveryCooldownMs) {
            AppLogger.logger.debug("ICE recovery skip – cooldown (${now - lastRecoveryAt.get()}ms) $reason")
            return
        }
        // Only one delayed recovery can be queued. The flag is cleared in finally, so a recovery
        // that throws does not block later ones. The delay is in seconds, and the task waits
        // behind any tick already running on the scheduler thread.
        if (!reconnectPending.compareAndSet(false, true)) return
        scheduler.schedule(Runnable {
            try {
                recoverAfterNetworkChange(
                    forceIce = true,
                    turnOk = turnCredentialRepository.hasValidTurnCredentials()
                )
            } finally {
                reconnectPending.set(false)
            }
        }, delaySeconds, TimeUnit.SECONDS)
    }

    fun recordIceFailure(peerId: String) {
        // The first failure gives an 8 s cooldown, and the second and later ones 35 s. Example:
        // two failures within a short time leave the peer blocked for non-key requests for 35 s
        // after the second.
        val fails = (failureCounts[peerId] ?: 0) + 1
        failureCounts[peerId] = fails
        val cooldown = if (fails >= 2) 35_000L else 8_000L
        cooldownUntil[peerId] = System.currentTimeMillis() + cooldown
        AppLogger.logger.warn("ICE loop guard $peerId fails=$fails cooldown=${cooldown}ms")
    }

    fun isCooldownActive(peerId: String): Boolean {
        // A missing entry counts as 0, so it is never active.
        return System.currentTimeMillis() < (cooldownUntil[peerId] ?: 0L)
    }

    /**
     * Counts channels that are live, not just open. The result can include the manual keys.
     */
    fun getOpenPeers(): ArrayList<String> = dataChannels.keys.filterTo(ArrayList()) { isLive(it) }

    /** Peers with a connection under their own id (not a temporary manual key). */
    fun stablePeerIds(): List<String> = peerConnections.keys.filterNot { isManualPeer(it) }

    /** Disposes PCs that are neither needed nor connecting. */
    fun disposeStaleConnections() {
        val now = System.currentTimeMillis()
        peerConnections.keys.toList().forEach { pid ->
            if (isManualPeer(pid) || needsConnection(pid) || needsChannel.contains(pid) || isChannelOpen(pid)) {
                return@forEach
            }
            val sig = try {
                peerConnections[pid]?.signalingState()
            } catch (_: Exception) {
                null
            }
            // An offer state is kept for 30 s from when the offer was sent. With no recorded send
            // time the age is 0, so it is always kept.
            if (sig == PeerConnection.SignalingState.HAVE_LOCAL_OFFER ||
                sig == PeerConnection.SignalingState.HAVE_REMOTE_OFFER
            ) {
                if (now - (offerSentAt[pid] ?: now) < staleOfferMs) return@forEach
            }
            val requestedAt = lastOfferTimes[pid] ?: 0L
            // A request in the last 30 s keeps the connection.
            if (requestedAt > 0L && now - requestedAt < 30_000L) return@forEach
            val ice = try {
                peerConnections[pid]?.iceConnectionState()
            } catch (_: Exception) {
                null
            }
            // Connected or checking ICE keeps it, and NEW ICE keeps it for 30 s after the offer
            // was sent. Otherwise the peer leaves desiredPeers and is disposed.
            if (ice == PeerConnection.IceConnectionState.CONNECTED ||
                ice == PeerConnection.IceConnectionState.COMPLETED ||
                ice == PeerConnection.IceConnectionState.CHECKING
            ) {
                return@forEach
            }
            if (ice == PeerConnection.IceConnectionState.NEW) {
                val sentAt = offerSentAt[pid] ?: 0L
                if (sentAt > 0L && now - sentAt < staleOfferMs) return@forEach
            }
            AppLogger.logger.info("No queued message – dispose PC $pid")
            desiredPeers.remove(pid)
            disposePeer(pid)
        }
    }

    fun hasLiveDataChannel(): Boolean = dataChannels.keys.any { isLive(it) }

    /**
     * Finds the connection that holds a local offer, applies the scanned answer, blocking the
     * caller for up to 8 s for the result, and moves the connection under the sender's id. When no
     * connection holds an offer, the error text depends on whether this device already created an
     * answer. Every failure path clears manualQrActive.
     */
    fun applyManualAnswer(answer: ManualSignalPayload): Result<Unit> {
        val fromId = answer.from
        var key: String? = null
        var pc: PeerConnection? = null
        // Search order is manualPeerKey, the two temporary keys, then the sender's id; a blank
        // sender id is left out. If none holds an offer, the first connection in map order that
        // does is used.
        for (candidate in listOfNotNull(manualPeerKey, "manual-offer", "remote-peer", if (fromId.isBlank()) null else fromId)) {
            val found = peerConnections[candidate]
            if (found != null && hasLocalOffer(found)) {
                key = candidate
                pc = found
                break
            }
        }
        if (pc == null) {
            for ((entryKey, entryPc) in peerConnections) {
                if (hasLocalOffer(entryPc)) {
                    pc = entryPc
                    key = entryKey
                    break
                }
            }
        }
        if (pc != null && key != null) {
            val sig = try {
                pc.signalingState()?.name ?: "?"
            } catch (_: Exception) {
                "?"
            }
            val local = try {
                pc.localDescription?.type?.name
            } catch (_: Exception) {
                null
            }
            var remote: String? = null
            try {
                remote = pc.remoteDescription?.type?.name
            } catch (_: Exception) {}
            AppLogger.logger.info("applyManualAnswer key=$key signalingState=$sig local=$local remote=$remote")
            // If the found key or the sender's id already has an open channel, nothing is applied:
            // the flag is cleared and only the rekey is done.
            if (!isChannelOpen(key) && !isChannelOpen(answer.from)) {
                // A remote ANSWER already set means the same answer was scanned again; this is
                // treated as success.
                if (remote == "ANSWER") {
                    AppLogger.logger.info("Answer already applied – waiting for DataChannel")
                    if (key != answer.from) rekeyPeer(key, answer.from)
                    return Result.success(Unit)
                }
                // Rejected only when neither the signaling state nor the local description shows
                // an offer.
                if (!sig.equals("HAVE_LOCAL_OFFER", ignoreCase = true) && local != "OFFER") {
                    manualQrActive = false
                    return Result.failure(
                        IllegalStateException(
                            "Wrong state: $sig (local=$local). Create a NEW offer on this phone, then scan the new answer here."
                        )
                    )
                }
                val description = SessionDescription(SessionDescription.Type.ANSWER, answer.sdp)
                var applied = false
                var setError: String? = null
                // The SdpObserver reports asynchronously, so its flags are written and read under
                // this lock.
                val lock = Object()
                pc.setRemoteDescription(object : SdpObserver {
                    override fun onCreateSuccess(desc: SessionDescription?) {}

                    override fun onSetSuccess() {
                        synchronized(lock) {
                            applied = true
                            lock.notifyAll()
                        }
                    }

                    override fun onCreateFailure(error: String?) {}

                    override fun onSetFailure(error: String?) {
                        synchronized(lock) {
                            setError = error
                            lock.notifyAll()
                        }
                    }
                }, description)
                // Wait up to 8s for the remote description result.
                synchronized(lock) {
                    // Checking the flags under the lock avoids waiting when the callback has
                    // already come. After 8 s with no callback, setError is still null and the
                    // code goes on as if the answer were applied.
                    if (!applied && setError == null) {
                        try {
                            lock.wait(8000L)
                        } catch (_: InterruptedException) {}
                    }
                }
                val failure = setError
                if (failure != null) {
                    // An error that mentions "stable" is logged and the flow goes on to success.
                    if (!failure.contains("stable", ignoreCase = true)) {
                        manualQrActive = false
                        return Result.failure(Exception("setRemoteDescription(answer) failed: $failure"))
                    }
                    AppLogger.logger.warn("setRemote answer reported stable – continuing")
                }
                if (key != answer.from) rekeyPeer(key, answer.from)
                listOf("manual-offer", "remote-peer").forEach { tempKey ->
                    if (tempKey != answer.from && peerConnections.containsKey(tempKey)) {
                        isChannelOpen(tempKey)
                    }
                }
                AppLogger.logger.info("Manual answer applied. Waiting for DataChannel… (single peer=${answer.from})")
                // The channel states are polled again 90 s later on the scheduler thread.
                scheduler.schedule(Runnable { pollChannelStates() }, 90L, TimeUnit.SECONDS)
                return Result.success(Unit)
            }
            manualQrActive = false
            if (key != answer.from) rekeyPeer(key, answer.from)
            return Result.success(Unit)
        }
        // No offer was found; this checks whether this device holds an answer, to pick the error
        // text.
        val answeredHere = peerConnections.values.any { connection ->
            val type = try {
                connection.localDescription?.type
            } catch (_: Exception) {
                null
            }
            type == SessionDescription.Type.ANSWER
        }
        manualQrActive = false
        return if (answeredHere) {
            Result.failure(
                IllegalStateException(
                    "This phone created the ANSWER. Show that answer QR to the OTHER phone (the one that showed the offer) and scan it there — not here."
                )
            )
        } else {
            Result.failure(
                IllegalStateException(
                    "No offer on this phone. Create offer here first, then scan the answer QR on THIS phone."
                )
            )
        }
    }

    /** Keepalive frame: prefix, marker and the low byte of the current second. */
    fun buildPingPayload(marker: Byte): ByteArray {
        // The frame is the 7 prefix bytes, the marker and the seconds modulo 256, 9 bytes in all.
        // Example: at 1 000 300 000 ms the time is 1 000 300 s, and 1 000 300 − 256 × 3907 = 108,
        // so the last byte is 108.
        val stamp = (System.currentTimeMillis() / 1000 and 0xffL).toByte()
        return prefixBytes + byteArrayOf(marker, stamp)
    }

    /**
     * Central teardown. It clears per-peer timing entries, counts a round, closes and disposes the
     * channel and then the connection, and removes the peer from the published open map.
     * Cooldowns, failure counts, desiredPeers, needsChannel, busy slots and lastConnectAttempts
     * are kept, so throttling outlasts disposal. For an unknown id it only counts the round and
     * republishes an unchanged map.
     */
    fun disposePeer(peerId: String) {
        offerSentAt.remove(peerId)
        connectStartedAt.remove(peerId)
        deferredUntil.remove(peerId)
        answerTimes.remove(peerId)
        pendingOffers.remove(peerId)
        lastRxTimes.remove(peerId)
        lastSeenTimes.remove(peerId)
        lastPingTimes.remove(peerId)
        lastWakeTimes.remove(peerId)
        offerStartTimes.remove(peerId)
        // The counter also goes up in createPeerConnection. Example: the first create makes it 1,
        // a dispose 2, and the next create 3.
        connectionAttempts[peerId] = (connectionAttempts[peerId] ?: 0) + 1
        val channel = dataChannels.remove(peerId)
        if (channel != null) {
            // Each step has its own try, so one that throws does not skip the rest.
            try { channelPeerIds.remove(channel) } catch (_: Exception) {}
            try { channel.close() } catch (_: Exception) {}
            try { channel.dispose() } catch (_: Exception) {}
        }
        val pc = peerConnections.remove(peerId)
        if (pc != null) {
            try { pc.close() } catch (_: Exception) {}
            try { pc.dispose() } catch (_: Exception) {}
        }
        peerOpenState.value = peerOpenState.value - peerId
    }

    fun onManualConnectCleared() {
        if (manualQrActive) {
            AppLogger.logger.info("manualQrInProgress cleared (ManualConnectViewModel.onCleared)")
        }
        // The flag is cleared unconditionally. Temporary connections whose channel is open are
        // kept.
        manualQrActive = false
        listOf("manual-offer", "remote-peer").forEach { pid ->
            if (!isChannelOpen(pid)) disposePeer(pid)
        }
    }

    fun connectTo(peerId: String, key: Boolean) {
        if (peerId.isBlank() || peerId == localUserId) return
        if (isManualPeer(peerId)) return
        // The gates run in this order: a live channel finishes and frees the slot; an open but
        // stale channel is dropped; a cooldown frees the slot, even for key calls (key callers in
        // requestConnection clear the cooldown first); then slot accounting, the answerer check,
        // the TURN check and the existing-connection check come before a new offer.
        if (isLive(peerId)) {
            AppLogger.logger.debug("connectTo $peerId – DC already live")
            failureCounts.remove(peerId)
            cooldownUntil.remove(peerId)
            promoteNextFromFifo(peerId)
            return
        }
        if (isChannelOpen(peerId) && isRxStale(peerId)) {
            AppLogger.logger.warn("connectTo $peerId – OPEN but stale, drop")
            dropChannel(peerId)
        }
        if (isCooldownActive(peerId)) {
            AppLogger.logger.debug("connectTo $peerId – cooldown")
            promoteNextFromFifo(peerId)
            return
        }
        // The target is excluded, so the LRU limit never drops the peer being connected.
        enforceLruLimit(peerId)
        // Busy peers whose channel has opened no longer hold a slot.
        offerBusyPeers.removeAll { isChannelOpen(it) }
        // This differs from promoteNextFromFifo: a key call gets 4 slots even in the background.
        // Example: background, no needed peers, key=true gives 4 slots; key=false gives 2.
        val slots = if (needsChannel.isNotEmpty()) 1 else if (!key && !appInForeground) baseOfferSlots else maxConcurrentOffers
        if (!offerBusyPeers.contains(peerId) && offerBusyPeers.size >= slots) {
            // A non-key call for a chat that is not active joins the queue. It displaces a busy
            // peer only when it is itself in needsChannel and some busy peer is not; otherwise it
            // waits.
            if (!key && !activeChatTracker.isPeerActive(peerId)) {
                if (!fifoQueue.contains(peerId)) {
                    fifoQueue.add(peerId)
                    AppLogger.logger.info("FIFO $peerId waiting behind ${offerBusyPeers.joinToString()}")
                }
                if (!needsChannel.contains(peerId)) return
                val victim = offerBusyPeers.firstOrNull { !needsChannel.contains(it) } ?: return
                offerBusyPeers.remove(victim)
                AppLogger.logger.info("FIFO bump $peerId ahead of $victim")
            } else {
                // A key call or an active chat evicts the first busy peer in the set's iteration
                // order, and queues it again if it still needs a connection.
                val victim = offerBusyPeers.first()
                offerBusyPeers.remove(victim)
                if (needsConnection(victim) && !fifoQueue.contains(victim)) {
                    fifoQueue.add(victim)
                }
                AppLogger.logger.info("FIFO preempt $peerId evict $victim")
            }
        }
        // The slot is taken before the answerer check; the answerer path gives it back through
        // promoteNextFromFifo.
        offerBusyPeers.add(peerId)
        lastOfferPeerId = peerId
        if (!isOffererFor(peerId) && !takeoverPeers.contains(peerId)) {
            AppLogger.logger.info("connectTo $peerId: we are answerer – Ready only")
            promoteNextFromFifo(peerId)
            // This goes back through requestConnection, where the answering branch may send Ready
            // or take over, subject to its limits.
            requestConnection(peerId, key = false)
            return
        }
        // No offer is made without valid TURN credentials; a refresh is started and the slot is
        // freed.
        if (!turnCredentialRepository.hasValidTurnCredentials()) {
            AppLogger.logger.warn("connectTo $peerId deferred – no TURN creds after idle")
            refreshTurnCredentials()
            promoteNextFromFifo(peerId)
            return
        }
        val existing = peerConnections[peerId]
        if (existing != null) {
            val sig = try {
                existing.signalingState()
            } catch (_: Exception) {
                null
            }
            val ice = try {
                existing.iceConnectionState()
            } catch (_: Exception) {
                null
            }
            val connectAge = timeSinceConnectStart(peerId)
            // Not mid-offer: connected ICE waits. CHECKING waits 20 s if an answer came in the
            // last 30 s, otherwise 8 s, measured from connectStartedAt; with no start time the age
            // is Long.MAX_VALUE, so the connection is recreated. Any other state is disposed.
            if (sig != PeerConnection.SignalingState.HAVE_LOCAL_OFFER &&
                sig != PeerConnection.SignalingState.HAVE_REMOTE_OFFER
            ) {
                if (ice == PeerConnection.IceConnectionState.CONNECTED ||
                    ice == PeerConnection.IceConnectionState.COMPLETED
                ) {
                    AppLogger.logger.info("connectTo $peerId: ICE $ice – wait")
                    return
                }
                if (ice == PeerConnection.IceConnectionState.CHECKING) {
                    val answerAgo = answerTimes[peerId]?.let { System.currentTimeMillis() - it } ?: Long.MAX_VALUE
                    if (connectAge < (if (answerAgo < 30_000L) checkingGraceMs else checkingStuckShortMs)) {
                        AppLogger.logger.info(
                            "connectTo $peerId: ICE CHECKING age=${connectAge}ms answerAgo=${answerAgo}ms – wait"
                        )
                        return
                    }
                    AppLogger.logger.warn("connectTo $peerId: ICE CHECKING stuck ${connectAge}ms – recreate")
                    disposePeer(peerId)
                } else {
                    if (ice == PeerConnection.IceConnectionState.CHECKING) {
                        AppLogger.logger.warn("connectTo $peerId: ICE CHECKING stuck ${connectAge}ms – recreate")
                    }
                    disposePeer(peerId)
                }
            } else {
                // Mid-offer: staleOfferMs and pendingOfferTimeoutMs are both 30 s, so the limit is
                // 30 s whichever branch is taken. With no send time the age is 0, and the call
                // waits.
                val sentAt = offerSentAt[peerId] ?: 0L
                val offerAge = if (sentAt > 0L) System.currentTimeMillis() - sentAt else 0L
                val limit = if (isDeferred(peerId)) {
                    pendingOfferTimeoutMs
                } else if (signalingStatus[peerId] == "ONLINE") {
                    staleOfferMs
                } else {
                    pendingOfferTimeoutMs
                }
                if (offerAge < limit) {
                    AppLogger.logger.info("connectTo $peerId: in progress $sig ice=$ice age=${offerAge}ms – wait")
                    return
                }
                AppLogger.logger.warn("connectTo $peerId: stuck $sig age=${offerAge}ms – recreate")
                deferredUntil.remove(peerId)
                disposePeer(peerId)
            }
        }
        // If the connection cannot be created, the slot is freed.
        val pc = createPeerConnection(peerId) ?: run {
            promoteNextFromFifo(peerId)
            return
        }
        // The channel is ordered and negotiated in-band, with the same label the manual offer
        // uses.
        val init = DataChannel.Init()
        init.ordered = true
        init.negotiated = false
        val channel = pc.createDataChannel("securechat", init)
        if (channel != null) bindDataChannel(peerId, channel)
        // The offer time is recorded before createOffer finishes; every stuck-offer age is
        // measured from here.
        offerSentAt[peerId] = System.currentTimeMillis()
        startKeepAlive()
        pc.createOffer(object : SdpObserver {
            override fun onCreateSuccess(desc: SessionDescription?) {
                // The set call reports to SdpResultObserver, whose `onSetSuccess` sends the offer
                // through signaling.
                if (desc != null) pc.setLocalDescription(SdpResultObserver(this@PeerConnectionManager, peerId, desc, 0), desc)
            }

            override fun onSetSuccess() {}

            // A create failure frees the slot. A set failure below is only logged.
            override fun onCreateFailure(error: String?) {
                AppLogger.logger.warn("createOffer failed for $peerId: $error")
                promoteNextFromFifo(peerId)
            }

            override fun onSetFailure(error: String?) {
                AppLogger.logger.warn("setLocalDescription(offer) failed for $peerId: $error")
            }
        }, MediaConstraints())
    }

    suspend fun createManualAnswer(offer: ManualSignalPayload, label: String?): Result<ManualSignalPayload> =
        suspendCancellableCoroutine { cont ->
            val peerId = offer.from
            // The sender's own connection is replaced, and the call suspends until finishAnswer or
            // a failure callback resumes it. setLocalDescription succeeding does not resume
            // anything; success goes only through the closure stored in pendingCallbacks.
            markManualQrStarted("createManualAnswer")
            disposePeer(peerId)
            AppLogger.logger.info("createManualAnswer: single PC for $peerId (local offer PC left intact)")
            val pc = createPeerConnection(peerId)
            if (pc == null) {
                cont.resume(Result.failure(IllegalStateException("Failed to create PeerConnection"))) { }
            } else {
                pendingCallbacks[peerId] = { finishAnswer(peerId, label, cont, pc) }
                val description = SessionDescription(SessionDescription.Type.OFFER, offer.sdp)
                pc.setRemoteDescription(object : SdpObserver {
                    override fun onCreateSuccess(desc: SessionDescription?) {}

                    override fun onSetSuccess() {
                        pc.createAnswer(object : SdpObserver {
                            override fun onCreateSuccess(desc: SessionDescription?) {
                                // The same observer is reused for the set call: its onSetSuccess
                                // does nothing and failures go to onSetFailure.
                                pc.setLocalDescription(this, desc)
                            }

                            override fun onSetSuccess() {}

                            override fun onCreateFailure(error: String?) {
                                if (cont.isActive) {
                                    pendingCallbacks.remove(peerId)
                                    cont.resume(Result.failure(IllegalStateException("createAnswer failed: $error"))) { }
                                }
                            }

                            override fun onSetFailure(error: String?) {
                                if (cont.isActive) {
                                    pendingCallbacks.remove(peerId)
                                    cont.resume(
                                        Result.failure(IllegalStateException("setLocalDescription(answer) failed: $error"))
                                    ) { }
                                }
                            }
                        }, MediaConstraints())
                    }

                    override fun onCreateFailure(error: String?) {}

                    override fun onSetFailure(error: String?) {
                        if (cont.isActive) {
                            pendingCallbacks.remove(peerId)
                            cont.resume(
                                Result.failure(IllegalStateException("setRemoteDescription(offer) failed: $error"))
                            ) { }
                        }
                    }
                }, description)
            }
        }

    suspend fun createManualOffer(label: String?): Result<ManualSignalPayload> =
        suspendCancellableCoroutine { cont ->
            markManualQrStarted("createManualOffer")
            disposePeer("manual-offer")
            disposePeer("remote-peer")
            for (pid in peerConnections.keys.toList()) {
                if (pid == "manual-offer" || pid == "remote-peer") continue
                if (isChannelOpen(pid)) continue
                val sig = try {
                    peerConnections[pid]?.signalingState()?.name
                } catch (_: Exception) {
                    null
                }
                if (sig == null) continue
                // Only connections in an offer state are disposed; STABLE and other states are
                // kept.
                if (sig != "STABLE" && sig != "HAVE_REMOTE_OFFER" && sig != "HAVE_LOCAL_OFFER") continue
                if (sig == "STABLE" && dataChannels[pid]?.state() == DataChannel.State.OPEN) continue
                if (sig != "STABLE") disposePeer(pid)
            }
            manualPeerKey = "manual-offer"
            AppLogger.logger.info("createManualOffer: single PC key=manual-offer (open peers left alone)")
            val pc = createPeerConnection("manual-offer")
            if (pc == null) {
                cont.resume(Result.failure(IllegalStateException("Failed to create PeerConnection"))) { }
            } else {
                val init = DataChannel.Init()
                init.ordered = true
                init.negotiated = false
                val channel = pc.createDataChannel("securechat", init)
                if (channel != null) bindDataChannel("manual-offer", channel)
                pendingCallbacks["manual-offer"] = { finishOffer(label, cont, pc) }
                pc.createOffer(object : SdpObserver {
                    override fun onCreateSuccess(desc: SessionDescription?) {
                        pc.setLocalDescription(this, desc)
                    }

                    override fun onSetSuccess() {}

                    override fun onCreateFailure(error: String?) {
                        if (cont.isActive) {
                            pendingCallbacks.remove("manual-offer")
                            cont.resume(Result.failure(IllegalStateException("createOffer failed: $error"))) { }
                        }
                    }

                    override fun onSetFailure(error: String?) {
                        if (cont.isActive) {
                            pendingCallbacks.remove("manual-offer")
                            cont.resume(
                                Result.failure(IllegalStateException("setLocalDescription(offer) failed: $error"))
                            ) { }
                        }
                    }
                }, MediaConstraints())
            }
        }

    fun createPeerConnection(peerId: String): PeerConnection? {
        // Returns null without a factory. There is one ICE server per distinct TURN url. When the
        // builder gives no username, the older constructor is used instead, and if that throws,
        // the builder result is used anyway.
        val factory = peerConnectionFactory ?: return null
        // The round number goes to IceObserver for this connection.
        val attempt = (connectionAttempts[peerId] ?: 0) + 1
        connectionAttempts[peerId] = attempt
        val servers = ArrayList<PeerConnection.IceServer>()
        val creds = turnCredentialRepository.loadTurnCredentials()
        if (creds != null && creds.isValid()) {
            val urls = turnCredentialRepository.turnUrlsFor(creds.turnUrls).distinct()
            val user = creds.turnUsername
            for (url in urls) {
                val pass = creds.turnPassword
                val built: PeerConnection.IceServer? = try {
                    PeerConnection.IceServer.builder(url).setUsername(user).setPassword(pass).createIceServer()
                } catch (e: Exception) {
                    AppLogger.logger.error("IceServer.builder failed for $url", throwable = e)
                    null
                }
                val builtUser = built?.username
                val server: PeerConnection.IceServer = if (built != null && builtUser != null && !builtUser.isBlank()) {
                    AppLogger.logger.info("TURN OK builder url=$url user='${built.username}'")
                    built
                } else {
                    AppLogger.logger.warn("TURN builder missing user for $url – using IceServer(uri,user,pass)")
                    val legacy = try {
                        PeerConnection.IceServer(url, user, pass)
                    } catch (e: Exception) {
                        AppLogger.logger.error("legacy IceServer ctor failed", throwable = e)
                        PeerConnection.IceServer.builder(url).setUsername(user).setPassword(pass).createIceServer()
                    }
                    val legacyPassword = legacy.password
                    val passSet = !(legacyPassword == null || legacyPassword.isBlank())
                    AppLogger.logger.info("TURN legacy url=$url user='${legacy.username}' passSet=$passSet")
                    legacy
                }
                servers.add(server)
            }
            AppLogger.logger.info("ICE built TURN UDP+TCP user=${user.take(24)}… urls=$urls")
        } else {
            AppLogger.logger.warn("ICE without TURN – activate license for internet relay")
        }
        val config = PeerConnection.RTCConfiguration(servers)
        config.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        config.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        config.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.ENABLED
        config.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        config.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        // The RELAY policy restricts ICE to relay candidates, so without valid TURN credentials no
        // usable candidates are gathered.
        config.iceTransportsType = PeerConnection.IceTransportsType.RELAY
        config.iceCandidatePoolSize = 4
        val pc = factory.createPeerConnection(config, IceObserver(this, peerId, attempt))
        // Stored under the peer id, replacing any entry; callers dispose the old connection first.
        if (pc != null) peerConnections[peerId] = pc
        return pc
    }

    fun dropChannel(peerId: String) {
        // Besides disposal, the ack and retry-after entries are cleared, which disposePeer does
        // not do.
        if (peerId.isBlank()) return
        AppLogger.logger.warn("dropChannel $peerId (stale / no ACK)")
        disposePeer(peerId)
        pendingAcks.remove(peerId)
        retryAfterTimes.remove(peerId)
    }

    fun logHangCheck(reason: String) {
        val now = System.currentTimeMillis()
        // The 15 s window is shared: a "stall" log always goes out and also resets the window for
        // "tick".
        if (reason != "stall" && now - lastHangCheckAt.get() < 15_000L) return
        lastHangCheckAt.set(now)
        val pcs = peerConnections.keys.filter { !isManualPeer(it) }
        val live = getOpenPeers()
        AppLogger.logger.warn(
            "HANGCHK $reason pcs=${pcs.size}${pcs.take(12)} live=${live.size}$live busy=${offerBusyPeers.size}$offerBusyPeers" +
                " fifo=${fifoQueue.size} need=${needsChannel.size} desired=${desiredPeers.size} fg=$appInForeground"
        )
    }

    @Synchronized
    fun startKeepAlive() {
        // Does nothing while an uncancelled task exists. The first tick comes after 3 s, then each
        // tick starts 8 s after the previous one ends, so a slow tick delays the next one and they
        // never overlap.
        val task = keepAliveTask
        if (task != null && !task.isCancelled) return
        keepAliveTask = scheduler.scheduleWithFixedDelay({ runHealthTick() }, 3L, 8L, TimeUnit.SECONDS)
        AppLogger.logger.info("DataChannel keepalive/health started (8s ping + dead-DC detect)")
    }

    /** Drops least recently active live channels when too many are open. */
    fun enforceLruLimit(excludePeerId: String?) {
        val live = getOpenPeers().filter { !isManualPeer(it) && it != excludePeerId }
        if (live.size < minPeersForLru) return
        val protectedPeers = live.filter { needsConnection(it) }
        val candidates = live.filter { !needsConnection(it) }.sortedBy { lastRxTimes[it] ?: 0L }
        // Example: 7 live peers besides the excluded one gives 7 − 6 + 1 = 2 drops, taken from
        // unneeded peers with the oldest RX first. That leaves 5, plus room for the excluded peer.
        // If every live peer is needed, nothing is dropped.
        val dropCount = live.size - minPeersForLru + 1
        if (dropCount <= 0) return
        if (candidates.isEmpty()) {
            AppLogger.logger.info("LRU skip – $minPeersForLru live all in use protected=${protectedPeers.size}")
            return
        }
        // Dropped peers also leave desiredPeers, so the recovery sweeps do not bring them back.
        candidates.take(dropCount).forEach { pid ->
            AppLogger.logger.info("LRU drop DC $pid (live=${live.size + 1})")
            desiredPeers.remove(pid)
            disposePeer(pid)
        }
    }

    fun isOfferPending(peerId: String): Boolean {
        // An open channel or a blank id is never pending. Both local and remote offer states
        // count.
        if (peerId.isBlank() || isChannelOpen(peerId)) return false
        val sig = try {
            peerConnections[peerId]?.signalingState()
        } catch (_: Exception) {
            null
        }
        return sig == PeerConnection.SignalingState.HAVE_LOCAL_OFFER ||
            sig == PeerConnection.SignalingState.HAVE_REMOTE_OFFER
    }

    fun timeSinceConnectStart(peerId: String): Long {
        // Long.MAX_VALUE when no start time is stored, which makes age checks treat the connection
        // as old.
        val startedAt = connectStartedAt[peerId] ?: return Long.MAX_VALUE
        return System.currentTimeMillis() - startedAt
    }

    fun isIceConnected(peerId: String): Boolean {
        val ice = try {
            peerConnections[peerId]?.iceConnectionState()
        } catch (_: Exception) {
            null
        }
        return ice == PeerConnection.IceConnectionState.CONNECTED ||
            ice == PeerConnection.IceConnectionState.COMPLETED
    }

    fun initialize(localUserId: String) {
        // The id is set on every call. The factory and the collectors are created only while the
        // factory is null.
        this.localUserId = localUserId
        if (peerConnectionFactory != null) return
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(context)
                .setEnableInternalTracer(false)
                .createInitializationOptions()
        )
        val enc = DefaultVideoEncoderFactory(null, true, true)
        val dec = DefaultVideoDecoderFactory(null as EglBase.Context?)
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(enc)
            .setVideoDecoderFactory(dec)
            .createPeerConnectionFactory()
        scope.launch {
            // Every CONNECTED state from signaling triggers resumeFromIdle.
            signalingClient.connectionState.collect { state -> if (state == app.signal.ConnectionState.CONNECTED) resumeFromIdle() }
        }
        scope.launch {
            // Activity events become key requests, which skip the cooldown and the no-message
            // check.
            peerActivityBus.events.collect { peerId -> requestConnection(peerId, key = true) }
        }
        // Signaling offers, answers and candidates, peer-offline notices and wakes.
        scope.launch { processSignalsLoop() }
        scope.launch { peerOfflineListener() }
        scope.launch { peerWakeListener() }
        AppLogger.logger.info("WebRTC PeerConnectionFactory initialized")
    }

    fun isChannelOpen(peerId: String): Boolean {
        // Not wrapped in try, unlike the other state reads. A peer with no channel is never open.
        return dataChannels[peerId]?.state() == DataChannel.State.OPEN
    }

    /** Open channel, healthy ICE and recent RX. */
    fun isLive(peerId: String): Boolean {
        // A null ICE state (no connection, or a read that throws) does not rule a peer out; only
        // FAILED, CLOSED and DISCONNECTED do.
        if (!isChannelOpen(peerId)) return false
        val ice = try {
            peerConnections[peerId]?.iceConnectionState()
        } catch (_: Exception) {
            null
        }
        if (ice != PeerConnection.IceConnectionState.FAILED &&
            ice != PeerConnection.IceConnectionState.CLOSED &&
            ice != PeerConnection.IceConnectionState.DISCONNECTED
        ) {
            return !isRxStale(peerId)
        }
        return false
    }

    fun isRxStale(peerId: String): Boolean {
        // The later of data RX and keepalive ack counts, so an idle channel whose pings are acked
        // stays live. A peer with no RX or seen time at all is always stale.
        val last = maxOf(lastRxTimes[peerId] ?: 0L, lastSeenTimes[peerId] ?: 0L)
        if (last == 0L) return true
        return System.currentTimeMillis() - last > ackTimeoutMs
    }

    fun isManualQrActive(): Boolean {
        // The expiry is checked lazily on each read: once 45 s have passed, the flag is cleared
        // and false is returned.
        if (!manualQrActive) return false
        val age = System.currentTimeMillis() - manualQrStartedAt.get()
        if (age >= manualQrExpiryMs) {
            AppLogger.logger.warn("manualQrInProgress expired age=${age}ms – unblock")
            manualQrActive = false
            return false
        }
        return true
    }

    companion object {
        /**
         * True only for the two temporary manual keys.
         */
        @JvmStatic
        fun isManualPeer(peerId: String): Boolean = peerId == "manual-offer" || peerId == "remote-peer"

        /** True when the frame starts with the ASCII magic "OSC3". */
        @JvmStatic
        fun hasOsc3Magic(bytes: ByteArray): Boolean =
            bytes.size >= 4 && bytes[0] == 79.toByte() && bytes[1] == 83.toByte() &&
                bytes[2] == 67.toByte() && bytes[3] == 51.toByte()

        /** Sends [data] with up to 5 attempts, waiting while the channel buffer is full. */
        @JvmStatic
        fun sendBytes(channel: DataChannel, label: String, data: ByteArray): Result<Unit> {
            var attempt = 0
            // Up to 5 sends, all on the calling thread, which this method blocks.
            while (attempt < 5) {
                if (channel.state() != DataChannel.State.OPEN) {
                    return Result.failure(IllegalStateException("DC $label not open"))
                }
                var waits = 0
                // Waits up to 40 × 20 ms = 800 ms while more than 256 000 bytes are queued, then
                // sends anyway.
                while (channel.bufferedAmount() > 256_000L && waits < 40) {
                    try {
                        Thread.sleep(20L)
                    } catch (_: Exception) {}
                    waits++
                }
                // A fresh copy is wrapped on each attempt, so the caller's array is never wrapped
                // directly.
                val copy = data.copyOf()
                // Sent with the binary flag false.
                if (channel.send(DataChannel.Buffer(ByteBuffer.wrap(copy), false))) {
                    attempt++
                    AppLogger.logger.info("WebRTC send OK via $label attempt=$attempt size=${data.size}")
                    return Result.success(Unit)
                }
                // After a false send it sleeps 50, 100, 150, 200, then 250 ms, so five failures
                // cost about 750 ms of backoff on top of any buffer waits.
                attempt++
                try {
                    Thread.sleep(attempt * 50L)
                } catch (_: Exception) {}
            }
            return Result.failure(IllegalStateException("DC send false on $label"))
        }

        @JvmStatic
        fun hasLocalOffer(pc: PeerConnection): Boolean {
            // An offer counts when either the local description is an OFFER or the state is
            // HAVE_LOCAL_OFFER. A read that throws counts as no offer.
            val type = try {
                pc.localDescription?.type
            } catch (_: Exception) {
                null
            }
            val state = try {
                pc.signalingState()
            } catch (_: Exception) {
                null
            }
            return type == SessionDescription.Type.OFFER || state == PeerConnection.SignalingState.HAVE_LOCAL_OFFER
        }
    }
}
