/*
 * If fragment is non-null and isLocked is false, waits 350 ms and then passes that activity to
 * callbacks.bindActivity; otherwise it returns at once.
 */
package app.chat.ui2

import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import app.chat2.ChatViewModel
import kotlinx.coroutines.delay

suspend fun DismissAfterDelayEffect(
    fragment: FragmentActivity?,
    callbacks: ChatViewModel,
    isLocked: MutableState<Boolean>
) {
    fragment?.takeIf {
        !isLocked.value
    }?.let { validStack ->
        delay(350L)
        callbacks.bindActivity(validStack)
    }
}
