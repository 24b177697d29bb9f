/*
 * Records an invite exchanged with a peer, optionally naming a group.
 */
package chat.model

/**
 * Status defaults to PENDING, and both timestamps default to the wall-clock millis at
 * construction.
 */
data class ChatInvite(
    val id: String,
    val direction: String,
    val kind: String,
    val peerUserId: String,
    val peerName: String,
    val groupId: String? = null,
    val groupTitle: String? = null,
    val status: String = "PENDING",
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis(),
    val payloadJson: String? = null
)
