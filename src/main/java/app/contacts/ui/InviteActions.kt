/*
 * Acts on one pending chat invite when invoked: one class accepts it and the other declines it,
 * each by launching the matching view-model call with the invite's id in the view model's scope.
 */
package app.contacts.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import chat.model.ChatInvite
import app.chat2.InvitesViewModel
import kotlinx.coroutines.launch

class InviteActions(
    private val viewModel: InvitesViewModel,
    private val invite: ChatInvite,
    private val inviteState: MutableState<ChatInvite?>
) : () -> Unit {
    override fun invoke() {
        var id = invite.id
        viewModel.viewModelScope.launch {
            viewModel.acceptInvite(id)
        }
        // This is cleared right after the launch, without waiting for the call, so whatever shows
        // the invite drops it even while the request is still running or if it fails.
        inviteState.value = null
    }
}

class DeclineInviteClick(
    private val viewModel: InvitesViewModel,
    private val invite: ChatInvite,
    private val inviteState: MutableState<ChatInvite?>
) : () -> Unit {
    override fun invoke() {
        var id = invite.id
        viewModel.viewModelScope.launch {
            viewModel.declineInvite(id)
        }
        inviteState.value = null
    }
}
