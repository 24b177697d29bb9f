package app.contacts.ui

import androidx.compose.runtime.MutableState
import app.chat2.ChatListViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedRefreshEffect(
    val repository: ChatListViewModel,
    val isOnline: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(800L)
        if (repository.needsIdentityNotice()) {
            isOnline.value = true
        }
    }
}
