package app.transport

import app.logging.AppLogger
import kotlinx.coroutines.delay

/**
 * Polls every 5 s:
 *  • tracks changes of the local network state
 *  • clears offline timestamps of connected peers
 *  • writes offline timestamps for known peers that are not reachable
 */
suspend fun NetworkPollJob(owner: PeerPresenceTracker) {
    while (true) {
        delay(5_000)
        // An error ends only this round; the loop keeps polling.
        try {
            owner.webRtc.pollChannelStates()

            val inet = owner.hasInternet()
            // Only a change is acted on, so onNetworkLost fires once per loss, not on every poll.
            if (inet != owner.networkAvailable) {
                owner.networkAvailable = inet
                if (!inet) owner.onNetworkLost("poll")
                else Unit.also { AppLogger.info("Local network back") }
            }
            val connectedSet = owner.webRtc.getOpenPeers().toSet()
            val now = System.currentTimeMillis()
            // Remove peers that are connected again
            connectedSet.forEach { owner.offlineSince.remove(it) }
            // Mark peers that are known but neither connected nor holding a channel
            val allKnown = owner.presenceState.value.keys +
                    owner.activityBus.knownPeerIds() +
                    connectedSet +
                    owner.lastUpdateMillis.keys
            // putIfAbsent keeps the first offline time; a peer already marked keeps its original
            // timestamp until it reconnects.
            allKnown.filter { it !in connectedSet && !owner.webRtc.dataChannels.containsKey(it) }
                             .forEach { owner.offlineSince.putIfAbsent(it, now) }
        } catch (e: Exception) { AppLogger.error("DC poll", throwable = e) }
    }
}
