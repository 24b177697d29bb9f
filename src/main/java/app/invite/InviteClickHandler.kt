package app.invite

import androidx.lifecycle.viewModelScope
import app.functions.a_2
import k5.x_2
import app.chat2.ConnectByAddressJob
import app.chat2.InviteByUserIdJob
import app.chat2.PairingViewModel
import t0.U_2

class InviteClickHandler(
    @JvmField val viewModel: PairingViewModel,
    @JvmField val peerState: U_2,
    @JvmField val index: Int,
) : a_2<Unit> {

    override fun invoke() {
        when (index) {
            // Index 0 invites by user ID and any other index connects by address; peerState must
            // hold a non-null String or the cast throws.
            0 -> x_2.t(viewModel.viewModelScope, null, null, InviteByUserIdJob(viewModel, peerState.value as String, null), 3)
            else -> x_2.t(viewModel.viewModelScope, null, null, ConnectByAddressJob(viewModel, peerState.value as String, null), 3)
        }
    }
}
