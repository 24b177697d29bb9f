/*
 * Sends one message from a ChatViewModel and reports the outcome through its pendingStatusMutable.
 * A contact whose id or transportId is "notes-local" is only stored locally and marked delivered
 * and read. For other contacts, the text REPAIR resets the encrypted session instead of sending.
 * Any other message is framed, encrypted for the contact's user-id, stored as an outgoing row
 * unless it is an edit frame, and shown at once through deliverPreview. finishSend then marks it
 * Sent and starts the network send on a separate coroutine.
 */
package app.chat2

import androidx.lifecycle.viewModelScope
import app.logging.AppLogger
import app.transport.WireFormat
import app.data.files.ContentType
import chat.model.Message
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SendMessageAction(
    private val session: ChatViewModel,
    private val payload: ByteArray,
    private val messageKind: ContentType,
    private val senderTag: String?,
    private val recipientTag: String?,
) : suspend (CoroutineScope) -> Any? {
    override suspend operator fun invoke(scope: CoroutineScope): Any? {
        // While the chat is locked, nothing is stored or sent. Only an error status is set.
        if (!session.sendingMutable.value) {
            session.pendingStatusMutable.value = ErrorResult2("Unlock the chat first")
            return Unit
        }

        // A missing contact throws rather than setting an error status.
        val contact = session.contactRepository.dao.findById(session.contactId)
            ?: throw IllegalStateException("Contact not found")
        val noteSelf = contact.id == "notes-local" || contact.transportId == "notes-local"

        if (!noteSelf) {
            val textFull = String(payload, Charsets.UTF_8)

            // REPAIR clears the local session and sends a repair frame to the peer
            if (messageKind == ContentType.TEXT && textFull.trim().equals("REPAIR", ignoreCase = true)) {
                val userId = WireFormat.firstUserId(contact.transportId, contact.id)
                    ?: throw IllegalStateException("Contact has no user-id")
                require(WireFormat.isUserId(userId)) { "direct session requires user-id, got $userId" }
                session.signalClassEncryptor.resetSession(userId)
                // The frame is "OSC1" followed by {"t":"repair","u":userId}. It goes out after the
                // local reset and is not stored. The match ignores case and surrounding spaces, so
                // " repair " counts.
                val frame = ("OSC1" + JSONObject().put("t", "repair").put("u", userId))
                    .toByteArray(Charsets.UTF_8)
                session.transportManager.sendWithRetries(userId, frame)
                AppLogger.i("REPAIR sent – local ratchet cleared for $userId")
                session.pendingStatusMutable.value = ChatState.Idle
                return Unit
            }

            // The wire plaintext is one byte of ContentType ordinal followed by the payload, so
            // reordering the enum changes what peers decode; a 3-byte payload becomes 4 bytes.
            // A text reply goes out in the quote form that the receiver's EditPayloadParser.parseQuote reads.
            val quoted = if (messageKind != ContentType.TEXT || senderTag == null || recipientTag == null) payload
            else JSONObject().put("t", "quote").put("q", senderTag).put("p", recipientTag).put("b", textFull).toString().toByteArray(Charsets.UTF_8)
            val wire = byteArrayOf(messageKind.ordinal.toByte()) + quoted
            // DM laeuft ueber user-id
            val userId = WireFormat.firstUserId(contact.transportId, contact.id)
                ?: throw IllegalStateException("Contact has no user-id – re-invite this person")
            require(WireFormat.isUserId(userId)) { "direct session requires user-id, got $userId" }
            // If encryption fails, the exception message (or "Encrypt failed") becomes the status,
            // and nothing is stored or sent.
            val envelopeResult = session.signalClassEncryptor.encrypt(userId, contact.publicKey, wire)
            if (envelopeResult.isFailure) {
                session.pendingStatusMutable.value =
                    ErrorResult2(envelopeResult.exceptionOrNull()?.message ?: "Encrypt failed")
                return Unit
            }
            val envelope = envelopeResult.getOrThrow()

            if (messageKind == ContentType.TEXT) {
                val text = String(payload, Charsets.UTF_8)
                // A text starting with "OSMEDIT1" is sent without a new stored row or preview
                // entry.
                if (text.startsWith("OSMEDIT1")) {
                    AppLogger.d("Sent edit frame to $userId")
                    this.finishSend(userId, envelope)
                    return Unit
                }
            }

            // The stored row holds the encrypted envelope, and the preview holds the normalised
            // content for display.
            val preview = session.normalizeText(payload, messageKind)
            val own = session.messageRepository.insertOutgoing(
                session.contactId,
                envelope,
                messageKind,
                preview,
                senderTag,
                recipientTag
            )
            AppLogger.d("Sent Signal-class (user-id=$userId) localRow=${session.contactId}")

            this.deliverPreview(own, preview)
            this.finishSend(userId, envelope)
            return Unit
        }

        // Notes to self are only stored locally, nothing is encrypted or sent
        val preview = session.normalizeText(payload, messageKind)
        // Notes to self store the raw payload where peer messages store the envelope.
        val own = session.messageRepository.insertOutgoing(
            session.contactId,
            payload,
            messageKind,
            preview,
            senderTag,
            recipientTag
        )
        // Each flag update is wrapped in runCatching, so a failure leaves the note saved and
        // shown.
        runCatching { session.messageRepository.messageDao.updateDelivered(own.id) }
        runCatching { session.messageRepository.messageDao.updateRead(own.id) }

        this.deliverPreview(own, preview)
        session.pendingStatusMutable.value = ChatState.Idle
        return Unit
    }

    private suspend fun finishSend(userId: String, envelope: ByteArray) {
        // Sent is set before delivery finishes. The send runs on IO in viewModelScope, so it
        // outlives this call, and any error in it does not reach this status.
        session.pendingStatusMutable.value = ChatState.Sent()
        session.viewModelScope.launch(Dispatchers.IO) {
            SendWirePayloadTask(session, userId, envelope).invoke()
        }

        // WIPEALLNOW also clears the local history once it has been sent
        if (messageKind == ContentType.TEXT && String(payload, Charsets.UTF_8).trim() == "WIPEALLNOW") {
            session.messageRepository.messageDao.deleteForContact(session.contactId)
            session.decryptedMutable.value = emptyMap()
            AppLogger.i("WIPEALLNOW sent – local history cleared, chat continues")
            session.pendingStatusMutable.value = ChatState.Idle
        }
    }

    /**
     * Adds an entry keyed by the new message id as a new map, so the StateFlow emits. Text uses
     * the preview and images load from the row's localPlaintext. Every other kind wraps the
     * original payload as "application/octet-stream".
     */
    private fun deliverPreview(own: Message, preview: ByteArray) {
        val map = session.decryptedMutable.value
        val id = own.id
        when (messageKind) {
            ContentType.TEXT -> {
                session.decryptedMutable.value = map + (id to TextMessage(String(preview, Charsets.UTF_8)))
            }
            ContentType.IMAGE -> {
                session.decryptedMutable.value = map + (id to session.loadAttachment(own.localPlaintext))
            }
            else -> {
                session.decryptedMutable.value = map + (id to FileMessage(payload, "application/octet-stream"))
            }
        }
    }

}
