/*
 * After 800 ms, if signaling is connected, requests a new connection to each desired or known peer
 * that has neither an open channel nor connected ICE. Peers whose ICE is still CHECKING are left
 * alone.
 */
package app.rtc

import app.logging.AppLogger
import kotlinx.coroutines.delay
import org.webrtc.PeerConnection

suspend fun PeerConnectionManager.reconnectStuckPeers() {
    delay(800L)
    if (!signalingClient.isConnected) return
    val targets =
        (desiredPeers.toSet() + peerConnections.keys).filter {
            it != localUserId &&
                it.isNotBlank() &&
                it != "manual-offer" &&
                it != "remote-peer"
        }
    for (peerId in targets) {
        if (isChannelOpen(peerId) || isIceConnected(peerId)) continue
        val pc = peerConnections[peerId]
        val ice =
            try {
                pc?.iceConnectionState()
            } catch (_: Exception) {
                null
            }
        if (ice == PeerConnection.IceConnectionState.CHECKING) {
            AppLogger.logger.info(
                "Signaling reconnect: leave CHECKING $peerId"
            )
            continue
        }
        AppLogger.logger.info("Signaling reconnect: requestConnection $peerId")
        requestConnection(peerId, key = false)
    }
}
