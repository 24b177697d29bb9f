/*
 * Accepts the invite for the currently active group and posts a "Joined" message. The job is
 * itself a suspend function of CoroutineScope but ignores the scope.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope

internal class JoinGroupJob(
    private val owner: InvitesViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        // With no active group, or with a blank identity, the job ends without any status message.
        val group = owner.groupChatManager.activeGroupFlow.value ?: return
        val identity = owner.ensureUserIdentity()
        if (identity.isBlank()) {
            return
        }
        owner.groupChatManager.acceptInvite(group, identity)
        owner.pendingInviteMutable.value = "Joined ${group.groupTitle}"
    }
}
