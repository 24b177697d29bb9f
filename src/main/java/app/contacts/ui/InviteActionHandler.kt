package app.contacts.ui

import app.chat2.AcceptInviteTask
import app.chat2.DeclineInviteTask
import app.chat2.InvitesViewModel
import chat.model.ChatInvite

class InviteActionHandler(
    val viewModel: InvitesViewModel,
    val invite: ChatInvite,
    val pendingState: t0.U_2,
    val actionKind: Int,
) : b5.a_2 {
    /**
     * Every branch clears pendingState before acting. Kinds 0, 3 and any unknown value cancel the
     * invite. Kind 1 passes an AcceptInviteTask and kind 2 a DeclineInviteTask to k5.x_2.t instead
     * of calling the view model directly.
     */
    override fun invoke(): Any? {
        when (actionKind) {
            0 -> {
                pendingState.value = null
                viewModel.cancelInvite(invite.id)
            }
            1 -> {
                pendingState.value = null
                k5.x_2.t(androidx.lifecycle.S_2.i(viewModel), null, null, AcceptInviteTask(viewModel, invite.id, null), 3)
            }
            2 -> {
                pendingState.value = null
                k5.x_2.t(androidx.lifecycle.S_2.i(viewModel), null, null, DeclineInviteTask(viewModel, invite.id, null), 3)
            }
            3 -> {
                pendingState.value = null
                viewModel.cancelInvite(invite.id)
            }
            else -> {
                pendingState.value = null
                viewModel.cancelInvite(invite.id)
            }
        }
        return Unit
    }
}
