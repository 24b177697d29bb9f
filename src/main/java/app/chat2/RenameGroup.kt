package app.chat2

/**
 * Renames a group and syncs the new name to its members, falling back to a local rename
 * when the sync fails.
 */
suspend fun InvitesViewModel.renameGroup(groupId: String, newName: String) {
    // On a successful sync this function does not call the local renameGroup itself.
    val owner = ensureUserIdentity()
    // A missing group does not stop the rename. The sync still runs, with a null avatar.
    val group = groupRepo.groupDao.findGroupById(groupId)
    // On a failed sync only the local copy is renamed.
    groupChatManager.syncRename(groupId, owner, newName, group?.avatarBase64).fold(
        onSuccess = { pendingInviteMutable.value = "Group renamed – synced to members" },
        onFailure = {
            groupRepo.renameGroup(groupId, newName)
            pendingInviteMutable.value = "Renamed locally (sync failed)"
        }
    )
}
