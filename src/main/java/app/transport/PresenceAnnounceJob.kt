package app.transport

import app.logging.AppLogger
import app.signal.SignalClient
import kotlinx.coroutines.delay

/**
 * Every 8 s publishes presence to all known peers and announces the local
 * status to the signaling server.
 */
suspend fun PresenceAnnounceJob(owner: PeerPresenceTracker) {
    while (true) {
        delay(8_000)
        try {
            val peers = (owner.webRtc.getOpenPeers() + owner.activityBus.knownPeerIds() +
                         owner.offlineSince.keys + owner.lastUpdateMillis.keys + owner.presenceState.value.keys)
                .toSet()
            peers.forEach { peer -> owner.publishPresence(peer) }
            // Announce the local status to the signaling server.
            try {
                (owner.signalingClient as? SignalClient)?.let {
                    if (owner.signalingClient.connected && owner.networkAvailable) {
                        SignalClient.sendPresence(it, owner.localPresenceTracker.status.value.name)
                    }
                }
            } catch (e: Exception) { AppLogger.error("presence announce", throwable = e) }
        } catch (e: Exception) { AppLogger.error("presence poll", throwable = e) }
    }
}
