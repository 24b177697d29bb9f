/*
 * Turns a text field's edits into writes on a shared MutableState, with caseIndex picking the
 * rule: some cases cap the length, one strips spaces, and the rest store the text unchanged; a
 * rejected edit leaves the previous value.
 */
package app.chat.ui2

import androidx.compose.runtime.MutableState

internal class TextChangeHandler(
    private val state: MutableState<Any?>,
    private val caseIndex: Int,
) : (String) -> Unit {
    override fun invoke(value: String) {
        when (caseIndex) {
            // The cap is inclusive: 200 characters are stored, and 201 are ignored.
            0 -> if (value.length <= 200) state.value = value
            1 -> state.value = value
            7 -> if (value.length <= 200) state.value = value
            // Keeps the input without any space characters.
            15 -> state.value = value.filter { it != ' ' }
            // Allows up to 4,000 characters; longer edits are discarded whole, not truncated.
            16 -> if (value.length <= 4_000) state.value = value
            else -> state.value = value
        }
    }
}
