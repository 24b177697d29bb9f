/*
 * Supplies dialog button labels. Each instance holds an index that picks a label through
 * LocalizedText.select from two given strings, and invoke emits it as Text. The companion keeps
 * one shared instance for each index from 0 to 12. Callers pass these ready-made labels instead of
 * building their own.
 */
package app.chat.group

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.chat.ui.LocalizedText

class DialogButtons(
    private val index: Int,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        when (index) {
            // Only Accept (white) and Decline (the 0xFFFFAB91 tint) set a colour. Every other
            // label uses the default text colour.
            0 -> Text(LocalizedText.select("Accept", "Sprejmi"), color = Color.White)
            1 -> Text(
                LocalizedText.select("Decline", "Zavrni"),
                color = Color(0xFFFFAB91),
            )

            2 -> Text(LocalizedText.select("Send", "Pošlji"))
            // Indices 3, 5, 7, 9 and anything from 12 up all show the same Cancel label.
            3 -> Text(LocalizedText.select("Cancel", "Prekliči"))
            4 -> Text(LocalizedText.select("Leave", "Zapusti"))
            5 -> Text(LocalizedText.select("Cancel", "Prekliči"))
            6 -> Text(LocalizedText.select("Save", "Shrani"))
            7 -> Text(LocalizedText.select("Cancel", "Prekliči"))
            8 -> Text(LocalizedText.select("Send invite", "Pošlji povabilo"))
            9 -> Text(LocalizedText.select("Cancel", "Prekliči"))
            10 -> Text(LocalizedText.select("Close", "Zapri"))
            11 -> Text(LocalizedText.select("Remove", "Odstrani"))
            else -> Text(LocalizedText.select("Cancel", "Prekliči"))
        }
    }

    /**
     * Each dialog gets its own Cancel instance, but they differ only in index, not in what they
     * display.
     */
    companion object {
        val acceptButton: DialogButtons = DialogButtons(0)
        val declineButton: DialogButtons = DialogButtons(1)
        val sendButton: DialogButtons = DialogButtons(2)
        val cancelButton: DialogButtons = DialogButtons(3)
        val leaveButton: DialogButtons = DialogButtons(4)
        val cancelSecondButton: DialogButtons = DialogButtons(5)
        val saveButton: DialogButtons = DialogButtons(6)
        val cancelThirdButton: DialogButtons = DialogButtons(7)
        val sendInviteButton: DialogButtons = DialogButtons(8)
        val cancelFourthButton: DialogButtons = DialogButtons(9)
        val closeButton: DialogButtons = DialogButtons(10)
        val removeButton: DialogButtons = DialogButtons(11)
        /**
         * Index 12 has no branch of its own and falls to the else case.
         */
        val cancelFallbackButton: DialogButtons = DialogButtons(12)
    }
}
