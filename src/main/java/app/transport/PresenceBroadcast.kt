package app.transport

import app.signal.PresenceMessage
import app.signal.SignalClient
import app.logging.AppLogger
import kotlinx.coroutines.launch
import org.json.JSONObject

suspend fun ProfileSyncService.presenceBroadcast(status: PresenceStatus, forceNotify: Boolean) {
    val userId = profileStore.profileFlow.value.userId
    // Without a user id there is nothing to sign presence with, so neither signaling nor peers
    // hear anything.
    if (userId.isBlank()) return
    try {
        val sc = signalingClient
        // A SignalClient has its own presence call. Other clients get a generic signal with an
        // empty recipient and a timestamp in seconds.
        if (sc is SignalClient) SignalClient.sendPresence(sc, status.name)
        else signalingClient.send(PresenceMessage(from = userId, to = "", status = status.name, timestamp = System.currentTimeMillis() / 1000))
    } catch (e: Exception) { AppLogger.e("signaling presence $status", e) }
    // A signaling failure is caught above, so peers are still notified. The fanout is launched
    // without waiting.
    if (forceNotify) {
        val msg = JSONObject().put("t", "presence").put("s", status.name).put("u", userId)
        val payload = ("OSC1" + msg.toString()).toByteArray()
        scope.launch { peerFanout(payload) }
    }
}
