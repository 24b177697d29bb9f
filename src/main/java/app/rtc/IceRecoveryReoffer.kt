package app.rtc

import app.logging.AppLogger
import kotlinx.coroutines.delay

/**
 * Disposes the peer, waits for at most 8 seconds and offers it again;
 * a zero streak asks for a new connection.
 */
internal suspend fun PeerConnectionManager.iceRecoveryReoffer(peerId: String, wait: Long, streak: Int) {
    try {
        disposePeer(peerId)
        // A wait of 20000 becomes 8000; a zero or negative wait does not suspend.
        val safeWait = wait.coerceAtMost(8000L)
        delay(safeWait)
    } catch (e: Exception) {
        AppLogger.error("ICE failed recovery $peerId", e = e)
        return
    }

    // Only a zero streak forces a new connection.
    val isManualPath = streak == 0
    try {
        requestConnection(peerId, key = isManualPath)
        AppLogger.info("ICE failed recovery re-offer $peerId streak=$streak wait=${wait}ms")
    } catch (e: Exception) {
        AppLogger.error("ICE failed recovery $peerId", e = e)
    }
}
