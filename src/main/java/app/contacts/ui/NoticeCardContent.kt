/*
 * A hand-written lowered composable lambda with a ColumnScope receiver. Compose calls invoke with
 * the composer and the changed flags, and the body either skips to the group end or emits, through
 * Composer.emit, a row with the message and an OK button. The button's handler is a
 * ViewModelAction of kind 3 on the held view model.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import app.chat2.InvitesViewModel

/**
 * The status card of the home screen: the invites' status message and a button that clears it
 * (ViewModelAction kind 3).
 */
class NoticeCardContent(
    val viewModel: InvitesViewModel,
    val kind: Int,
    val message: String,
) : (ColumnScope, Composer, Int) -> Unit {
    override fun invoke(scope: ColumnScope, composer: Composer, changed: Int) {
        // Skipping needs both the flag test and composer.skipping. With changed = 1, as
        // Composer.emit passes, (1 and 0x11) is 1, not 16, so such a call never skips.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.emit {
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        message,
                        Modifier.weight(1f),
                        color = MaterialTheme.colorScheme.onPrimaryContainer,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    // The handler is built once per view model. The cast below requires
                    // ViewModelAction to implement () -> Unit, or composition fails with a
                    // ClassCastException.
                    val dismiss = remember(viewModel) { ViewModelAction(viewModel, 3) }
                    TextButton(dismiss as () -> Unit) {
                        Text(LocalizedText.pick("OK", "V redu"))
                    }
                }
            }
        }
    }
}
