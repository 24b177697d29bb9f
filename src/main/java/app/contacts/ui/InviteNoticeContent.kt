/*
 * Draws two pieces of the invites list: a contact option label that marks the contact whose id is
 * the selected one, and a notification card that shows a message beside one action button bound to
 * the invites view model. Both extend a layout scope, so callers place them inside their own Row
 * or Column.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import chat.model.Contact
import app.chat2.InvitesViewModel

// Moved out of SettingsScreens.kt (settings sections): the contact option label and the
// notification card of the invites list.

@Composable
internal fun RowScope.ContactOptionLabel(
    contact: Contact,
    selectedContactId: MutableState<String>
) {
    // Reading the state's value here makes the label recompose whenever the selection changes.
    val selected = selectedContactId.value == contact.id
    val name = contact.name
    // A selected contact shows its name after a check mark and a space; any other shows the bare
    // name.
    Text(if (selected) "\u2713 $name" else name)
}

@Composable
internal fun ColumnScope.NotificationCardContent(
    message: String,
    viewModel: InvitesViewModel
) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) gives the texts all the width the button leaves, so a long message wraps
        // rather than pushing the button out.
        Column(Modifier.weight(1f)) {
            Text(
                "Notification",
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.primary
            )
            Text(
                message,
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onPrimaryContainer
            )
        }
        // Keyed on the view model, remember keeps one click handler across recompositions and
        // builds a new one only for a different view model.
        TextButton(onClick = remember(viewModel) { InvitesViewModelAction(viewModel, 3) }) {
            NotificationActionLabel()
        }
    }
}
