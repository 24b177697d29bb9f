/*
 * Marks a received pair invite as declined in the invite store, keyed by sender id, and ignores
 * any store failure.
 */
package app.chat2

import app.signal.PairInviteMessage

class DeclineInviteJob(
    private val viewModel: PairingViewModel,
    private val invite: PairInviteMessage,
) {
    suspend fun run() {
        try {
            viewModel.inviteRepository.dao.updateReceivedPairStatus(invite.from, "DECLINED", System.currentTimeMillis())
        } catch (e: Exception) {
            // Declining is best-effort.
        }
    }
}
