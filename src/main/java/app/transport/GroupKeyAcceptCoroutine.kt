/*
 * Handles a peer's acceptance of a group key offer. The sender must already be a member of the
 * group. Only then is its decoded public key stored on its member row and as a paired contact, its
 * pending key offer cleared, a WebRTC connection requested and a "key_ok:<id>" event emitted.
 * Exceptions are caught and logged rather than thrown to the caller.
 */
package app.transport

import app.chat.ui.decodeBase64
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.signal.GroupKeyAcceptMessage

internal suspend fun GroupManager.handleGroupKeyAccept(message: GroupKeyAcceptMessage) {
    val fromId = message.from
    try {
        val peerPublicKey = decodeBase64(message.publicKey)

        // Membership is checked before any write, so this path only updates existing members and
        // never adds a sender to a group.
        if (groupRepository.groupDao.findGroupMembers(message.groupId).none { it.userId == fromId }) {
            AppLogger.logger.warn("GroupKeyAccept from $fromId, not a member of ${message.groupId} – ignored")
            return
        }

        if (peerPublicKey != null) {
            val displayName = message.displayName
            val safeDisplay = if (displayName.isBlank()) fromId else displayName
            groupRepository.upsertMember(message.groupId, fromId, safeDisplay, peerPublicKey, "MEMBER")
            // The contact step has its own catch, so a failure there still lets the offer cleanup,
            // the connection request and the event run.
            try {
                contactRepository.addFromPairing(
                    transportId = fromId,
                    displayName = if (!displayName.isBlank()) displayName else message.from,
                    peerPublicKey = peerPublicKey,
                    safetyNumber = MessageLockManager.fingerprintOf(peerPublicKey)
                )
            } catch (e: Exception) {
                AppLogger.logger.error("contact from key accept", e)
            }
            keyOfferStates.remove(fromId)
            webRtc.requestConnection(fromId, false)
            AppLogger.logger.info("GroupKeyAccept from $fromId – link ESTABLISHED")
            if (!profileStore.profileFlow.value.userId.isBlank()) {
                AppLogger.logger.debug("warmGroupLink skip ICE $fromId – DC opens on send")
            }
            events.tryEmit("key_ok:$fromId")
        } else {
            AppLogger.logger.warn("Invalid public key in GroupKeyAccept from $fromId")
        }
    } catch (e: Exception) {
        AppLogger.logger.error("handleGroupKeyAccept", e)
    }
}
