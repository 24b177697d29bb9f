package app.chat2

/**
 * Deletes a group and reports it in the status message.
 */
suspend fun InvitesViewModel.deleteGroup(conversationId: String) {
    groupRepo.deleteGroup(conversationId)
    // The status is set only if deleteGroup returns without throwing.
    pendingInviteMutable.value = "Group deleted"
}
