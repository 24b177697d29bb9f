/*
 * Runs as a suspend block that returns at once without an activity or while the dialog flag is
 * set, and otherwise waits 350 ms and starts GroupUnlockCoroutine.
 */
package app.chat.group

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.chat2.GroupChatViewModel
import app.chat2.GroupUnlockCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivityDelayCoroutine(
    private val activity: FragmentActivity?,
    private val viewModel: GroupChatViewModel,
    private val dialogShown: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(
        coroutineScope: CoroutineScope
    ) {
        if (activity == null) return
        if (dialogShown.value) return

        delay(350)

        // The launch goes to viewModelScope, not the passed scope, so cancelling the caller's
        // scope does not cancel the unlock work. The flag is not checked again after the delay.
        viewModel.viewModelScope.launch { GroupUnlockCoroutine(viewModel, activity)() }
    }
}
