package app.contacts.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.chat2.InvitesViewModel
import chat.model.ChatInvite
import kotlinx.coroutines.launch

class InviteActionHandler(
    val viewModel: InvitesViewModel,
    val invite: ChatInvite,
    val pendingState: MutableState<Any?>,
    val actionKind: Int,
) : () -> Unit {
    /**
     * Every branch clears pendingState before acting. Kinds 0, 3 and any unknown value cancel the
     * invite. Kinds 1 and 2 launch the view model's accept and decline in its scope.
     */
    override fun invoke() {
        when (actionKind) {
            0 -> {
                pendingState.value = null
                viewModel.cancelInvite(invite.id)
            }
            1 -> {
                pendingState.value = null
                viewModel.viewModelScope.launch { viewModel.acceptInvite(invite.id) }
            }
            2 -> {
                pendingState.value = null
                viewModel.viewModelScope.launch { viewModel.declineInvite(invite.id) }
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
    }
}
