/*
 * Tracks each peer's presence from raw reports kept in three concurrent maps (reported status,
 * time of last report, time the peer went offline) and publishes a resolved status per peer
 * through a StateFlow. Reports arrive through setPeerStatus, the companion's applyStatus and the
 * PresenceCollector instances that start() attaches to the signaling flows. Each writer updates
 * the maps first and then calls publishPresence, which resolves from them. onNetworkLost forces
 * every known peer OFFLINE.
 */
package app.transport

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.PresenceQueryMessage
import app.signal.SignalClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class PeerPresenceTracker(
    context: Context,
    val webRtc: PeerConnectionManager,
    val signalingClient: SignalClient,
    val activityBus: PeerPresenceStore,
    val localPresenceTracker: PresenceTracker,
) {
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the others.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val offlineSince = ConcurrentHashMap<String, Long>()
    val lastUpdateMillis = ConcurrentHashMap<String, Long>()
    val statuses = ConcurrentHashMap<String, PresenceStatus>()
    /**
     * Holds resolved statuses, not the raw ones in statuses; only publishPresence and
     * onNetworkLost write it.
     */
    val presenceState = MutableStateFlow<Map<String, PresenceStatus>>(emptyMap())
    val presenceFlow = presenceState.asStateFlow()
    @Volatile private var started = false
    @Volatile var networkAvailable = true

    /**
     * Reports only whether the active network claims the INTERNET capability; no active network,
     * no capabilities or any exception gives false.
     */
    fun hasInternet(): Boolean {
        val cm = connectivityManager
        return try {
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        } catch (_: Exception) {
            false
        }
    }

    fun onNetworkLost(reason: String) {
        networkAvailable = false
        AppLogger.logger.warn("Local network lost ($reason) – mark all peers OFFLINE")
        val now = System.currentTimeMillis()
        val peers = presenceState.value.keys + lastUpdateMillis.keys + activityBus.knownPeerIds() + webRtc.getOpenPeers()
        // Peers are gathered from four sources, so peers seen only in the store or with an open
        // channel also go OFFLINE; offlineSince is overwritten with now here.
        for (peerId in peers.toSet()) {
            statuses[peerId] = PresenceStatus.OFFLINE
            lastUpdateMillis[peerId] = now
            offlineSince[peerId] = now
            activityBus.recordPresence(peerId, PresenceStatus.OFFLINE)
            try {
                // Dispose errors are swallowed so one failing peer does not stop the rest from
                // being marked.
                if (webRtc.isChannelOpen(peerId)) webRtc.disposePeer(peerId)
            } catch (_: Exception) {
            }
            publishPresence(peerId)
        }
        presenceState.update { old -> old.mapValues { PresenceStatus.OFFLINE } }
    }

    fun setPeerStatus(peerId: String, status: PresenceStatus) {
        lastUpdateMillis[peerId] = System.currentTimeMillis()
        statuses[peerId] = status
        activityBus.recordPresence(peerId, status)
        // putIfAbsent keeps the first offline time, so repeated OFFLINE reports do not move it
        // forward.
        if (status == PresenceStatus.OFFLINE) offlineSince.putIfAbsent(peerId, System.currentTimeMillis())
        publishPresence(peerId)
    }

    // A reported status only counts while it is at most ten minutes old
    fun resolveStatus(peerId: String): PresenceStatus {
        if (!networkAvailable || !hasInternet()) return PresenceStatus.OFFLINE
        val now = System.currentTimeMillis()
        val st = statuses[peerId]
        // For example, ONLINE reported 599,000 ms ago stays ONLINE, while 601,000 ms ago resolves
        // OFFLINE; a peer never reported has no age and is OFFLINE.
        val age = lastUpdateMillis[peerId]?.let { now - it }
        return when {
            st == PresenceStatus.AWAY && age != null && age <= 600_000L -> PresenceStatus.AWAY
            st == PresenceStatus.ONLINE && age != null && age <= 600_000L -> PresenceStatus.ONLINE
            else -> PresenceStatus.OFFLINE
        }
    }

    fun publishPresence(peerId: String) {
        val resolved = resolveStatus(peerId)
        val prev = presenceState.value[peerId]
        if (prev != resolved) {
            AppLogger.logger.debug("Presence $peerId: $prev → $resolved")
        }
        // Writes even when unchanged; MutableStateFlow drops a map equal to the current one, so
        // collectors see only real changes, and update retries on contention so concurrent
        // publishes keep each other's entries.
        presenceState.update { it + (peerId to resolved) }
    }

    fun start() {
        // Later calls return here, so the jobs and collectors below are launched once.
        if (started) return
        started = true
        networkAvailable = hasInternet()

        scope.launch { NetworkPollJob(this@PeerPresenceTracker) }
        scope.launch { PresenceAnnounceJob(this@PeerPresenceTracker) }

        scope.launch {
            try {
                // When peerOfflineFlow is null, nothing is collected and this coroutine ends.
                signalingClient.peerOfflineFlow?.collect(app.transport.PresenceCollector(this@PeerPresenceTracker, 0))
            } catch (e: Exception) {
                AppLogger.logger.error("peerOffline presence", e)
            }
        }
        scope.launch {
            signalingClient.signalFlow.collect(app.transport.PresenceCollector(this@PeerPresenceTracker, 1))
        }

        scope.launch {
            signalingClient.connectionStateView.collect(app.transport.PresenceCollector(this@PeerPresenceTracker, 2))
        }

        scope.launch {
            while (true) {
                delay(30_000L)
                try {
                    // Every 30 seconds, while signaling is connected and the network is up, sends
                    // a presence query for at most 40 distinct "user-" ids; errors are logged and
                    // the loop keeps going.
                    if (signalingClient.connected && networkAvailable) {
                        val ids = presenceState.value.keys + lastUpdateMillis.keys + activityBus.knownPeerIds()
                        for (peerId in ids.filter { it.startsWith("user-") }.distinct().take(40)) {
                            if (peerId.isNullOrBlank()) continue
                            signalingClient.send(PresenceQueryMessage(from = signalingClient.localId, to = peerId))
                        }
                    }
                } catch (e: Exception) {
                    AppLogger.logger.error("presence query", e)
                }
            }
        }

        AppLogger.logger.info("PeerPresenceTracker v4 started")
    }

    companion object {
        /**
         * Shared by all trackers; PresenceCollector uses it to log the signaling-disconnect
         * warning at most once per 30 seconds.
         */
        var lastDemoteLogMillis = 0L

        fun applyStatus(tracker: PeerPresenceTracker, peerId: String, rawStatus: String) {
            if (peerId.isNullOrBlank() || peerId == "server") return
            // Matching is case-insensitive, and any unrecognised value counts as ONLINE: "away"
            // gives AWAY, "busy" gives ONLINE. Unlike setPeerStatus, an OFFLINE report overwrites
            // offlineSince.
            val st = when (rawStatus.uppercase()) {
                "AWAY" -> PresenceStatus.AWAY
                "OFFLINE" -> PresenceStatus.OFFLINE
                else -> PresenceStatus.ONLINE
            }
            tracker.lastUpdateMillis[peerId] = System.currentTimeMillis()
            tracker.statuses[peerId] = st
            if (st == PresenceStatus.OFFLINE) tracker.offlineSince[peerId] = System.currentTimeMillis()
            tracker.activityBus.recordPresence(peerId, st)
            tracker.publishPresence(peerId)
        }

        // Ids match when equal, when one starts with the other (both at least 8 chars), or when equal without "user-"
        fun isSamePeer(first: String, second: String): Boolean {
            // For example, "user-abc" and "abc" match after prefix removal, "abcdefgh" and
            // "abcdefgh12" match as prefixes, and "abc" and "abcd" do not match.
            if (first == second) return true
            if (first.length >= 8 && second.length >= 8 && (first.startsWith(second) || second.startsWith(first))) return true
            val a = first.removePrefix("user-")
            val b = second.removePrefix("user-")
            return a == b && a.isNotEmpty()
        }
    }
}
