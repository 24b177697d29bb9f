package app.data.files

/**
 * A group message as carried inside a Signal-class group packet.
 */
data class Envelope(
    val groupId: String,
    val messageId: String,
    val senderUserId: String,
    val recipientUserId: String?,
    val version: Int,
    val ciphertext: ByteArray,
    val probe: Boolean,
)
