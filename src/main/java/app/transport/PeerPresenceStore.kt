package app.transport

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Presence and last-seen time of remote peers.
 */
class PeerPresenceStore {
    /** Time at which each peer's presence was last recorded. */
    val lastSeen = ConcurrentHashMap<String, Long>()

    /** Last recorded presence of each peer. */
    val presences = ConcurrentHashMap<String, PresenceStatus>()

    /** Peers whose activity asks for a data channel at once; PeerConnectionManager makes a keyed request. */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** Peers to wake through signaling; PeerConnectionManager sends the wake. */
    val wakes = MutableSharedFlow<String>(extraBufferCapacity = 16)

    /** Union of peers we have ever heard from. */
    fun knownPeerIds() = lastSeen.keys + presences.keys

    /** Store a peer's presence and the time it was seen; blank IDs are ignored. */
    fun recordPresence(peerId: String, presence: PresenceStatus) {
        if (peerId.isBlank()) return
        // Two separate writes, so a concurrent reader can briefly see the new time with the old
        // presence.
        lastSeen[peerId] = System.currentTimeMillis()
        presences[peerId] = presence
    }
}
