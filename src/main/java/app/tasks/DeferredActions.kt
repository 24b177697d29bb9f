package app.tasks

import androidx.compose.runtime.MutableState

/**
 * Work posted to an executor for the screen. Kind 22 (the only one posted here) hands a scanned QR
 * text to the screen's state.
 */
class DeferredActions(
    private val value: Any?,
    private val kind: Int,
    private val state: MutableState<Any?>,
) : Runnable {
    override fun run() {
        if (kind == 22) state.value = value
    }
}
