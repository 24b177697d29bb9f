/*
 * Requests a connection for each listed peer whose channel is closed and that still needs one,
 * pausing 350 ms after each request.
 */
package app.rtc

import app.logging.AppLogger
import kotlinx.coroutines.delay

suspend fun PeerConnectionManager.recoverAfterNetworkChange2(
    peerIds: List<String>,
) {
    for (peerId in peerIds) {
        if (isChannelOpen(peerId)) continue
        if (needsConnection(peerId)) {
            AppLogger.logger.info("recoverAfterNetworkChange FULL rebuild peer=$peerId")
            requestConnection(peerId, key = false)
            delay(350L)
        }
    }
}
