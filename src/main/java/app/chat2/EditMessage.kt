package app.chat2

import androidx.lifecycle.viewModelScope
import app.data.files.ContentType
import app.logging.AppLogger
import app.transport.WireFormat
import chat.model.Message
import kotlinx.coroutines.launch

/**
 * Replaces the plaintext of an existing card, persists the change, and mirrors an edit
 * frame to the peer so the receiver sees the same update. Edits are best-effort toward
 * the peer.
 */
suspend fun ChatViewModel.editMessage(card: Message, nextText: String) {
    try {
        messageRepository.insertPayload(card.id, nextText)
        // The cache is updated only after the stored payload changes, so a failed update leaves
        // both unchanged.
        decryptedMutable.value = decryptedMutable.value + (card.id to TextMessage(nextText))

        // The edit frame carries the digest of the original payload and the new text.
        // It is only sent when the contact has a usable peer id.
        val peer = contactRepository.dao.findById(contactId) ?: return
        // Only whether a user id is present matters here; its value is discarded.
        WireFormat.firstUserId(peer.transportId, peer.id) ?: return
        // The digest covers the card's encrypted payload as it was before this edit.
        val digest = messageRepository.computeDigest(card.encryptedPayload)
        // Digest "ab12" and text "hi" give the bytes of "OSMEDIT1\nab12\nhi".
        val payload =
            "OSMEDIT1\n${digest}\n$nextText".toByteArray(Charsets.UTF_8)
        // The send is not awaited. Errors inside this launch are not caught by the surrounding
        // try.
        viewModelScope.launch {
            sendBytesCoroutine(payload, ContentType.TEXT, null, null)
        }
    } catch (e: Exception) {
        // Errors are logged and swallowed. A local edit that already succeeded stays in place.
        AppLogger.i("editMessage", e)
    }
}
