/*
 * Turns a user's answer to a group key offer into an accept or reject call for the offer's sender,
 * launched in the view model's coroutine scope.
 */
package app.chat.group

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import app.chat2.GroupChatViewModel
import app.signal.GroupKeyOfferMessage

internal fun runUserAction(
    viewModel: GroupChatViewModel,
    request: GroupKeyOfferMessage,
    onAccept: Boolean,
) {
    val fromUserId = request.from
    if (onAccept) {
        viewModel.viewModelScope.launch { viewModel.acceptGroupKey(fromUserId) }
    } else {
        viewModel.viewModelScope.launch { viewModel.rejectGroupKey(fromUserId) }
    }
}
