/*
 * Returns without collecting when the signaling client is not a SignalClient or has no offline
 * flow; otherwise suspends while a PeerOfflineHandler collects it.
 */
package app.rtc

import app.logging.AppLogger
import app.signal.SignalClient

/**
 * Collects the signaling client's peer-offline events; failures are logged.
 */
internal suspend fun PeerConnectionManager.peerOfflineListener() {
    try {
        val signalClient = signalingClient as? SignalClient ?: return
        val peerOfflineFlow = signalClient.peerOfflineFlow ?: return
        peerOfflineFlow.collect(PeerOfflineHandler(this))
    } catch (e: Exception) {
        AppLogger.error("peerOffline listener", e = e)
    }
}
