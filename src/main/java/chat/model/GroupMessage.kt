/*
 * Holds one group message: the encrypted payload, an optional local plaintext copy, read and
 * delivery flags, search text and reply details.
 */
package chat.model

data class GroupMessage(
    val id: String,
    val groupId: String,
    val senderUserId: String,
    val isOutgoing: Boolean,
    val encryptedPayload: ByteArray,
    val contentType: String,
    val timestamp: Long,
    val localPlaintext: ByteArray?,
    val isRead: Boolean,
    val delivered: Boolean,
    val searchText: String?,
    val replyToId: String?,
    val replyPreview: String?
)
