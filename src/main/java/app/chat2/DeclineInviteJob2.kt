/*
 * Declines an invite through one of two managers, chosen by the stored invite's kind, then posts a
 * confirmation or logs the failure.
 */
package app.chat2

import app.logging.AppLogger

internal class DeclineInviteJob2(
    private val owner: InvitesViewModel,
    private val inviteId: String,
) {
    suspend operator fun invoke() {
        val identity = owner.ensureUserIdentity()
        val invite = owner.inviteRepository.getInvite(inviteId)
        // Only an invite stored with kind "PAIR" goes to the contact manager. Any other kind, and
        // an invite the repository does not return (null), is handled as a group invite.
        if (invite?.kind == "PAIR") {
            owner.contactInviteManager.declineInvite(inviteId)
                .onSuccess { owner.pendingInviteMutable.value = "Contact invite declined" }
                .onFailure { exception -> AppLogger.instance.error("decline pair", emptyArray(), exception) }
        } else {
            owner.groupChatManager.declineInvite(inviteId, identity)
                .onSuccess { owner.pendingInviteMutable.value = "Invite declined" }
                .onFailure { exception -> AppLogger.instance.error("decline group", emptyArray(), exception) }
        }
    }
}
