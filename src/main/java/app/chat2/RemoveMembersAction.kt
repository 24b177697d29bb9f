/*
 * Removes members from the current group through the group chat manager and reports the result in
 * the draft text.
 */
package app.chat2

import app.logging.AppLogger

class RemoveMembersAction(
    private val session: GroupChatViewModel,
    private val members: Collection<String>
) {
    suspend operator fun invoke() {
        val senderId = session.resolveSenderId()
        // Without a sender id, nothing is sent and no message is shown.
        if (senderId.isBlank()) return

        session.groupChatManager.removeMembers(session.groupId, senderId, members)
            .onSuccess {
                session.mutableDraft.value = if (members.size == 1) "Member removed" else "${members.size} members removed"
            }
            .onFailure {
                session.mutableDraft.value = it.message ?: "Remove failed"
                AppLogger.d("removeMembers", it)
            }
    }
}
