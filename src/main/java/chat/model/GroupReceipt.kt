/*
 * Tracks whether one group member has received and read one message.
 */
package chat.model

data class GroupReceipt(
    val messageId: String,
    val groupId: String,
    val memberUserId: String,
    val delivered: Boolean,
    val read: Boolean
)
