/*
 * Sends one payload to each known peer in turn, logs the success count and elapsed time, and warns
 * past 800 ms; an exception stops the loop and is only logged.
 */
package app.transport

import app.logging.AppLogger

suspend fun ProfileSyncService.peerFanout(payload: ByteArray) {
    try {
        val peers = transportManager.getPeerIds()
        val t0 = System.currentTimeMillis()
        var ok = 0
        for (p in peers) if (transportManager.trySendLive(p, payload).isSuccess) ok++
        val dt = System.currentTimeMillis() - t0
        AppLogger.d("HANGCHK fanout peers=${peers.size} ok=$ok ${dt}ms size=${payload.size}")
        if (dt > 800L) AppLogger.w("HANGCHK fanout SLOW ${dt}ms n=${peers.size}")
    } catch (e: Exception) { AppLogger.e("control frame send", e) }
}
