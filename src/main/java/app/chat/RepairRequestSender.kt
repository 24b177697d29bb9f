/*
 * Asks a peer to repair a session by sending an OSC1-prefixed JSON repair message over the live
 * transport. It then re-encrypts the pending messages for the contact and node.
 */
package app.chat

import app.logging.AppLogger
import chat.model.Contact
import org.json.JSONObject

internal class RepairRequestSender(
    private val handler: IncomingMessageHandler,
    private val senderUserId: String,
    private val contact: Contact,
    private val nodeId: String,
) {
    suspend fun run() {
        try {
            val repairPayload = "OSC1" + JSONObject().apply {
                put("t", "repair")
                put("u", senderUserId)
            }.toString()
            handler.transportManager.trySendLive(
                senderUserId,
                repairPayload.toByteArray(Charsets.UTF_8)
            )
            AppLogger.info("Auto REPAIR sent to $senderUserId")
        } catch (e: Exception) {
            AppLogger.warn("Auto REPAIR send", e = e)
        }
        // Runs even when the send throws, since that exception is only logged.
        with(handler) { reencryptPending(contact, nodeId) }
    }
}
