package app.transport

import app.signal.GroupInviteMessage

/**
 * Joins the group described by [offer] through the invite repository and then
 * declines the stored invite entry. Failures are ignored.
 */
suspend fun GroupKeyFetchJob(owner: GroupManager, offer: GroupInviteMessage) {
    try {
        val invite = owner.inviteRepository.receiveGroupInvite(
            peerUserId = offer.from,
            peerDisplayName = offer.invitedByName,
            groupId = offer.groupId,
            groupName = offer.groupTitle,
            payloadJson = offer.membersJson,
        )
        // The invite is declined right after it is received, so no pending entry remains; if
        // receiving throws, nothing is declined.
        owner.inviteRepository.declineInvite(invite.id)
    } catch (e: Exception) {
        // Ignored
    }
}
