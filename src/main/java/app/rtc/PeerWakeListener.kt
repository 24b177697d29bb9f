package app.rtc

import app.logging.AppLogger
import app.signal.SignalClient

/**
 * Collects the signaling client's wake events; failures are logged.
 */
internal suspend fun PeerConnectionManager.peerWakeListener() {
    try {
        val signalClient = signalingClient as? SignalClient ?: return
        // Returns quietly when the client is not a SignalClient or has no wake flow.
        val wakeFlow = signalClient.wakeFlow ?: return
        // Cancellation of the collection is also caught and logged.
        wakeFlow.collect(WakeHandler(this))
    } catch (e: Exception) {
        AppLogger.error("peerWake listener", e = e)
    }
}
