/*
 * Four seconds later, if signaling is connected, requests a connection to each listed peer lacking
 * an open channel that still needs one, 400 ms apart.
 */
package app.rtc

import app.logging.AppLogger
import kotlinx.coroutines.delay

suspend fun PeerConnectionManager.delayedReoffer(peerIds: List<String>) {
    delay(4_000L)
    if (!signalingClient.isConnected) return
    for (peerId in peerIds) {
        if (!isChannelOpen(peerId) && needsConnection(peerId)) {
            AppLogger.logger.info("Delayed re-offer (TURN was blocked) $peerId")
            requestConnection(peerId, key = false)
        }
        delay(400L)
    }
}
