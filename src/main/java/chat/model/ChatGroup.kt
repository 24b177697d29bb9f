/*
 * Holds a chat group's title, creator, timestamps and optional avatar string.
 */
package chat.model

data class ChatGroup(
    val id: String,
    val title: String,
    val createdByUserId: String,
    val createdAt: Long,
    val updatedAt: Long,
    val avatarBase64: String?
)
