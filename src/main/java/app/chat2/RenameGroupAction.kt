/*
 * Renames the group by broadcasting new metadata to members. On success it reloads the group; on
 * failure it renames only in the local repository and says so.
 */
package app.chat2

class RenameGroupAction(
    private val session: GroupChatViewModel,
    private val title: String
) {
    suspend operator fun invoke() {
        val trimmed = title.trim()
        val gid = session.groupId
        // A blank title or group id ends the call without any message.
        if (trimmed.isEmpty() || gid.isBlank()) return

        val senderId = session.resolveSenderId()
        // The avatar comes from the group held in mutableReplyTo, or is null if none is held.
        val avatarBase64 = session.mutableReplyTo.value?.avatarBase64
        session.groupChatManager.broadcastMeta(
            groupId = gid,
            senderId = senderId,
            title = trimmed,
            avatarBase64 = avatarBase64
        ).onSuccess {
            val updatedGroup = session.groupRepository.groupDao.findGroupById(gid)
            session.mutableReplyTo.value = updatedGroup
            session.mutableDraft.value = "Group renamed – synced to members"
        }.onFailure {
            session.groupRepository.renameGroup(gid, trimmed)
            val updatedGroup = session.groupRepository.groupDao.findGroupById(gid)
            session.mutableReplyTo.value = updatedGroup
            session.mutableDraft.value = "Renamed locally (sync failed: ${it.message})"
        }
    }
}
