/*
 * Declines a pending group key offer. It sends a reject message, marks the offer REJECTED and
 * drops matching pending offers, then reports the outcome through the draft flow.
 */
package app.chat2

import app.logging.AppLogger
import app.signal.GroupKeyRejectMessage
import kotlinx.coroutines.flow.update

class RejectGroupKey(
    private val session: GroupChatViewModel,
    private val groupKey: String
) {
    suspend operator fun invoke() {
        val gId = groupKey
        val gid = session.groupId
        // Any exception in these steps is caught and its message shown, and steps already done
        // before the failure are not undone.
        runCatching {
            val mgr = session.groupChatManager
            val my = mgr.profileStore.profileFlow.value.userId
            mgr.signalingClient.send(GroupKeyRejectMessage(my, gId, gid, "declined"))
            mgr.keyOfferStates[gId] = "REJECTED"
            mgr.pendingOffers.update { list -> list.filter { !(it.from == gId && it.groupId == gid) } }
            AppLogger.e("Group key rejected for $gId")
        }.onSuccess {
            session.mutableDraft.value = "Key exchange declined"
        }.onFailure {
            session.mutableDraft.value = it.message ?: "Decline failed"
        }
    }
}
