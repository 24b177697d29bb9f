package app.chat.ui2

import app.chat2.ChatViewModel
import kotlinx.coroutines.delay

suspend fun DismissAfterDelayEffect(
    fragment: androidx.fragment.app.s_2?,
    callbacks: ChatViewModel,
    isLocked: t0.U_2<Boolean>
) {
    // isLocked is read once before the 350 ms delay and is not checked again.
    fragment?.takeIf {
        !isLocked.value
    }?.let { validStack ->
        delay(350L)
        callbacks.bindActivity(validStack)
    }
}
