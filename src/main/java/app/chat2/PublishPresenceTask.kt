package app.chat2

import app.transport.WireFormat

/**
 * Records the contact's peer as the active chat, hands the peer to the
 * transport manager, then flushes any queued messages.
 */
class PublishPresenceTask(private val owner: ChatViewModel) {
    suspend operator fun invoke() {
        val contact = owner.contactRepository.dao.findById(owner.contactId)
        val firstRemoteUid = WireFormat.firstUserId(contact?.transportId, contact?.id)
        if (firstRemoteUid != null) {
            // The active peer and its timestamp are set before the reconnect call.
            owner.activeChatTracker.activePeerId.set(firstRemoteUid)
            owner.activeChatTracker.lastActiveTime.set(System.currentTimeMillis())
            // Reconnect errors are swallowed, so flushPending still runs, as it also does when no
            // remote user id is found.
            try {
                owner.transportManager.reconnectPeer(firstRemoteUid)
            } catch (_: Exception) { }
        }
        owner.flushPendingQueue()
    }
}
