/*
 * Creates a group chat with one contact and reports the outcome as status text in the view model's
 * pending-invite value. If the resolved identity is blank, the job sets an error message and never
 * calls the manager. A failed creation both shows the exception message and logs it.
 */
package app.chat2

import app.logging.AppLogger

internal class CreateGroupJob(
    private val owner: InvitesViewModel,
    private val contactId: String,
    private val inviteeName: String?,
) {
    suspend operator fun invoke() {
        val identity = owner.ensureUserIdentity()
        if (identity.isBlank()) {
            owner.pendingInviteMutable.value = "Cannot create group – identity key missing"
            return
        }
        owner.groupChatManager.createGroup(contactId, identity, inviteeName)
            .onSuccess { group ->
                val message = if (!inviteeName.isNullOrBlank()) {
                    "Group created: ${group.title}. Invite was sent to the selected contact."
                } else {
                    "Group created: ${group.title}"
                }
                owner.pendingInviteMutable.value = message
            }
            .onFailure { exception ->
                owner.pendingInviteMutable.value = "Create failed: ${exception.message}"
                AppLogger.instance.error("create group", emptyArray(), exception)
            }
    }
}
