/*
 * Holds one direct message with a contact: encrypted payload, typed content, delivery and read
 * flags, optional local plaintext, edit marker and reply details.
 */
package chat.model

import app.data.files.ContentType

data class Message(
    val id: String,
    val contactId: String,
    val isOutgoing: Boolean,
    val encryptedPayload: ByteArray,
    val contentType: ContentType,
    val timestamp: Long,
    val delivered: Boolean,
    val read: Boolean,
    val localPlaintext: ByteArray?,
    val searchText: String? = null,
    val edited: Boolean = false,
    val replyToId: String? = null,
    val replyPreview: String? = null
)
