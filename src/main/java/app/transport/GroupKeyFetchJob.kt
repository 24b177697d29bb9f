package app.transport

import app.signal.GroupInviteMessage

/**
 * Joins the group described by [offer] through the invite repository and then
 * declines the stored invite entry. Failures are ignored.
 */
suspend fun GroupKeyFetchJob(owner: GroupManager, offer: GroupInviteMessage) {
    try {
        val invite = owner.inviteRepository.receiveGroupInvite(
            fromUserId = offer.from,
            fromName = offer.invitedByName,
            groupId = offer.groupId,
            groupTitle = offer.groupTitle,
            membersJson = offer.membersJson,
        )
        // The invite is declined right after it is received, so no pending entry remains; if
        // receiving throws, nothing is declined.
        owner.inviteRepository.declineInvite(invite.id)
    } catch (e: Exception) {
        // Ignored
    }
}
