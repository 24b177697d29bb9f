/*
 * Removes the current user from the view model's group and invokes the callback on success,
 * logging any failure. Nothing happens when the profile has no user id.
 */
package app.chat2

import app.chat.group.ActionWrapper
import app.logging.AppLogger

internal class LeaveGroupAction(
    private val repository: GroupChatViewModel,
    private val onLeft: ActionWrapper,
) {
    suspend fun run() {
        val userId = repository.profileStore.profileFlow.value.userId
        if (userId.isBlank()) return
        repository.groupChatManager.leaveGroup(repository.groupId, userId)
            .onSuccess { onLeft.invoke() }
            .onFailure { AppLogger.d("leaveGroup", e = it) }
    }
}
