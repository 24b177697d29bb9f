package app.chat

import chat.model.Contact

/**
 * Hands the pending messages for [target] to [handler] for delivery to [peerId].
 */
internal class PeerSendJob(
    private val handler: IncomingMessageHandler,
    private val target: Contact,
    private val peerId: String,
) {
    /**
     * Lets a job run as job() inside a coroutine.
     */
    suspend operator fun invoke() {
        handler.reencryptPending(target, peerId)
    }
}
