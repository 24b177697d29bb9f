/*
 * Marks this chat's contact as the active peer in the tracker and records the current time as its
 * last activity.
 */
package app.chat2

import app.transport.WireFormat

suspend fun ChatViewModel.refreshStatus() {
        val contact = contactRepository.dao.findById(contactId)
        val peer = WireFormat.firstUserId(contact?.transportId, contact?.id)
        activeChatTracker.activePeerId.set(peer)
        activeChatTracker.lastActiveTime.set(System.currentTimeMillis())
    }
