/*
 * Stores the readable text of one message in the session's decrypted map, keyed by message id.
 * Outgoing messages are decoded and incoming ones decrypted; a null result leaves the map
 * unchanged.
 */
package app.chat2

private class RefreshPeerKeyJob(
    private val entry: Message,
    private val owner: ChatSession,
) {
    suspend operator fun invoke() {
        val messageId = entry.id
        if (entry.isOutgoing) {
            val decoded = owner.decodeMessage(entry) ?: return
            owner.decryptedMutable.value = owner.decryptedMutable.value + (messageId to decoded)
            return
        }
        val decrypted = owner.decryptIncoming(entry) ?: return
        owner.decryptedMutable.value = owner.decryptedMutable.value + (messageId to decrypted)
    }
}
