/*
 * Compose UI for choosing contacts to keep off the list. It shows a bilingual hint, then one
 * checkbox row per contact in contacts, checked when its id is in selectedIds. Row and checkbox
 * clicks go to host.setContactHidden. These composables never write selectedIds themselves, so a
 * row redraws only once that state changes. ContactsConfirmButton sends the current list and
 * selection to host.saveHiddenContacts.
 */
package app.contacts.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.chat2.ChatListViewModel
import app.chat.ui.LocalizedText.localized
import chat.model.Contact

@Composable
fun ContactsConfirmButton(
    host: ChatListViewModel,
    contacts: MutableState<List<Contact>>,
    selectedIds: MutableState<Set<String>>
) {
    // The values are read when the button is clicked, not at composition, so the latest list and
    // selection are saved.
    TextButton(onClick = { host.saveHiddenContacts(contacts.value, selectedIds.value) }) {
        Text("Save")
    }
}

@Composable
fun ContactsScreenContent(
    host: ChatListViewModel,
    contacts: MutableState<List<Contact>>,
    selectedIds: MutableState<Set<String>>
) {
    Column(Modifier.fillMaxWidth()) {
        Text(
            localized(
                "Selected contacts stay off the list. Unread count still updates.",
                "Izbrani stiki niso na seznamu. \u0160tevec neprebranih se \u0161e vedno posodobi."
            ),
            style = MaterialTheme.typography.bodySmall
        )
        contacts.value.forEach { contact ->
            // Prefer the display name, then the transport id, then the raw id
            val displayLabel =
                if (contact.displayName.isBlank()) {
                    // For example, with a blank display name and transport id "t1", the label is
                    // "t1". If both are blank, the raw id is shown.
                    if (contact.transportId.isBlank()) contact.id else contact.transportId
                } else {
                    contact.displayName
                }

            // The selection is a set, so a duplicate id in selectedIds cannot change the result.
            val isSelected = selectedIds.value.contains(contact.id)

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { host.setContactHidden(contact.id, !isSelected) }
                    .padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(
                    checked = isSelected,
                    onCheckedChange = { checked -> host.setContactHidden(contact.id, checked) }
                )
                Text(displayLabel, modifier = Modifier.padding(start = 8.dp))
            }
        }
    }
}
