/*
 * Sends an emoji reaction live to the contact's first remote user id, naming the target message by
 * a digest of its encrypted payload.
 */
package app.chat2

import chat.model.Message
import app.transport.WireFormat
import org.json.JSONObject
import timber.log.Timber

class SendReactionTask(private val contact: Message, private val emoji: String, private val owner: ChatViewModel) {
    suspend operator fun invoke() {
        try {
            // A missing contact or user id ends the send silently.
            val c = owner.contactRepository.dao.findById(owner.contactId) ?: return
            val firstRemoteUid = WireFormat.firstUserId(c.transportId, c.id) ?: return
            val digest = owner.messageRepository.computeDigest(contact.encryptedPayload)
            // The bytes are "OSC1" followed by JSON with keys t, h and e, encoded as UTF-8.
            val wire = ("OSC1" + JSONObject().put("t", "react").put("h", digest).put("e", emoji)).toByteArray(Charsets.UTF_8)
            owner.transportManager.trySendLive(firstRemoteUid, wire)
        } catch (e: Exception) {
            Timber.i(e, "react send")
        }
    }
}
