/*
 * Click callback that launches a pairing job in the view model's coroutine scope, with peerState's
 * value as the target.
 */
package app.invite

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.chat2.ConnectByAddressJob
import app.chat2.InviteByUserIdJob
import app.chat2.PairingViewModel
import kotlinx.coroutines.launch

class InviteClickHandler(
    @JvmField val viewModel: PairingViewModel,
    @JvmField val peerState: MutableState<*>,
    @JvmField val index: Int,
) : () -> Unit {

    override fun invoke() {
        when (index) {
            // Index 0 runs the user-ID job and any other index runs the address job.
            // peerState.value is read and cast inside the launched coroutine, so a non-String
            // value fails there, not at the click.
            0 -> viewModel.viewModelScope.launch { InviteByUserIdJob(viewModel, peerState.value as String).run() }
            else -> viewModel.viewModelScope.launch { ConnectByAddressJob(viewModel, peerState.value as String).run() }
        }
    }
}
