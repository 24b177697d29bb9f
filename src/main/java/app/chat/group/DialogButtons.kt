package app.chat.group

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.chat.ui.LocalizedText

/**
 * Renders one dialog button label chosen by index; each label is given in two languages.
 */
class DialogButtons(
    private val index: Int,
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // Indices 3, 5, 7 and 9, and any index outside 0..11, all render the same Cancel label.
        when (index) {
            // Only Accept and Decline set a colour; the other labels keep Text's default.
            0 -> Text(LocalizedText("Accept", "Sprejmi"), color = M0.u_2.c)
            1 -> Text(
                LocalizedText("Decline", "Zavrni"),
                color = Color(0xFFFFAB91),
            )

            2 -> Text(LocalizedText("Send", "Pošlji"))
            3 -> Text(LocalizedText("Cancel", "Prekliči"))
            4 -> Text(LocalizedText("Leave", "Zapusti"))
            5 -> Text(LocalizedText("Cancel", "Prekliči"))
            6 -> Text(LocalizedText("Save", "Shrani"))
            7 -> Text(LocalizedText("Cancel", "Prekliči"))
            8 -> Text(LocalizedText("Send invite", "Pošlji povabilo"))
            9 -> Text(LocalizedText("Cancel", "Prekliči"))
            10 -> Text(LocalizedText("Close", "Zapri"))
            11 -> Text(LocalizedText("Remove", "Odstrani"))
            else -> Text(LocalizedText("Cancel", "Prekliči"))
        }
    }

    /**
     * Shared instances; the several Cancel entries differ only by index, not by what they show.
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
        val cancelFallbackButton: DialogButtons = DialogButtons(12)
    }
}
