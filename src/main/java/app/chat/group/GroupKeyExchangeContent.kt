/*
 * Builds the body lambda that a Scaffold calls with its inner padding, drawing the group chat from
 * state holders owned by the caller. Each MutableState is read during composition, so a change to
 * offers, agreement states, members, messages or search text recomposes the column. The lambda
 * itself writes back only the search query and the draft message text. Key-offer buttons and the
 * send button pass their work to the GroupChatViewModel, and message rows are emitted by
 * groupMessageItems from the filtered list. The column stacks banners on top, a weighted message
 * list in the middle and the input row at the bottom, with imePadding keeping the input above the
 * keyboard.
 */
package app.chat.group

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.AttachFile
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.fragment.app.s_2
import app.chat2.GroupChatViewModel
import app.chat2.ProfileFound
import app.chat2.ProfileLookup
import app.i18n.localized
import app.signal.GroupKeyOfferMessage
import chat.model.ChatGroup
import chat.model.GroupMember
import chat.model.GroupMessage
import java.text.SimpleDateFormat

/**
 * Scaffold content of the group chat screen: error and status lines, pending key offers,
 * members without a completed key agreement, the optional sender search, the message list
 * and the input row.
 */
fun GroupKeyExchangeContent(
    listState: LazyListState,
    filterBySender: MutableState<Boolean>,
    activity: s_2,
    viewModel: GroupChatViewModel,
    profiles: MutableState<Map<String, ProfileLookup>>,
    dateFormat: SimpleDateFormat,
    errorMessage: MutableState<String?>,
    statusText: MutableState<String>,
    keyOffers: MutableState<List<GroupKeyOfferMessage>>,
    currentGroup: MutableState<ChatGroup?>,
    members: MutableState<List<GroupMember>>,
    agreementStates: MutableState<Map<String, String>>,
    showSearch: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    messages: MutableState<List<GroupMessage>>,
    selectedMessageId: MutableState<String?>,
    previewImagePath: MutableState<String?>,
    imagePicker: ManagedActivityResultLauncher<String, *>,
    filePicker: ManagedActivityResultLauncher<String, *>,
    messageText: MutableState<String>,
): @Composable (PaddingValues) -> Unit = { padding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .imePadding()
    ) {
        // Shown only while an error is set; a null error removes the line entirely rather than
        // leaving an empty gap.
        errorMessage.value?.let { error ->
            Text(
                text = error,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.labelSmall
            )
        }
        // A blank status, including one made only of spaces, hides the line, so callers can clear
        // it by setting an empty string.
        if (statusText.value.isNotBlank()) {
            Text(
                text = statusText.value,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall
            )
        }

        // Key offers addressed to the group that is currently open
        val offers = keyOffers.value.filter {
            // When no group object is loaded, the view model's active group id decides which
            // offers appear; offers for any other group stay in keyOffers but are not drawn.
            it.groupId == (currentGroup.value?.id ?: viewModel.activeGroupId)
        }
        // Each matching offer gets its own banner, so two offers from different senders give two
        // separate Accept/Reject blocks.
        for (offer in offers) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF4A148C))
                    .padding(10.dp)
            ) {
                // Falls back to the raw sender id when the offer has no usable name; for example,
                // a name of a single space shows the id instead.
                val senderLabel = if (offer.senderName.isBlank()) offer.senderId else offer.senderName
                Text(
                    text = localized(
                        "Secure link needed with $senderLabel",
                        "Potrebna je varna povezava z $senderLabel"
                    ),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = localized(
                        "Accept to exchange encryption keys for this group.",
                        "Sprejmi za izmenjavo \u0161ifrirnih klju\u010dev te skupine."
                    ),
                    color = Color(0xFFCE93D8),
                    style = MaterialTheme.typography.labelSmall
                )
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Nothing here removes the offer from keyOffers, so its banner stays on screen
                    // until that state changes.
                    Button(onClick = { viewModel.acceptKeyOffer(offer) }) {
                        Text(localized("Accept", "Sprejmi"))
                    }
                    Button(onClick = { viewModel.rejectKeyOffer(offer) }) {
                        Text(localized("Reject", "Zavrni"))
                    }
                }
            }
        }

        // Members whose two-way key agreement is not complete yet
        val pendingMembers = members.value.filter {
            val state = agreementStates.value[it.userId]
            // Only these four states count as incomplete. A member with no entry in
            // agreementStates, or with any other state string, is left out, so the banner lists
            // only members that the agreement map already tracks.
            state == "MISSING" || state == "REJECTED" || state == "PENDING_OUT" || state == "PENDING_IN"
        }
        if (pendingMembers.isNotEmpty()) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color(0xFF263238))
                    .padding(8.dp)
            ) {
                for (member in pendingMembers) {
                    val name = member.name
                    // PENDING_IN asks the user to act and PENDING_OUT waits on the other side,
                    // while REJECTED shares the not-established wording with MISSING and every
                    // other value.
                    val text = when (agreementStates.value[member.userId] ?: "MISSING") {
                        "PENDING_IN" -> localized(
                            "Accept key exchange with $name",
                            "Sprejmi izmenjavo klju\u010dev z $name"
                        )
                        "PENDING_OUT" -> localized(
                            "Waiting for $name to accept key exchange",
                            "\u010cakam, da $name sprejme izmenjavo klju\u010dev"
                        )
                        "REJECTED" -> localized(
                            "2-way agreement not established with $name",
                            "Dvosmerna povezava z $name ni vzpostavljena"
                        )
                        else -> localized(
                            "2-way agreement not established with $name",
                            "Dvosmerna povezava z $name ni vzpostavljena"
                        )
                    }
                    Text(
                        text = text,
                        modifier = Modifier.padding(vertical = 2.dp),
                        color = Color(0xFFFFCC80),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        }

        // The field only controls input. Filtering below depends on filterBySender, so a query
        // typed earlier keeps filtering the list even after the field is hidden.
        if (showSearch.value) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 4.dp),
                enabled = true,
                label = { Text(localized("Search", "Iskanje")) },
                placeholder = { Text(localized("Sender name", "Ime po\u0161iljatelja")) },
                singleLine = true
            )
        }

        // For example, a query of "  Ana " becomes "ana". Because contains is a substring test, it
        // matches both "Anamarija" and "Jana" but not "Marko".
        val query = searchQuery.value.trim().lowercase()
        // Messages are filtered by the sender's display name only while the sender filter is on
        val visibleMessages = if (filterBySender.value && query.isNotEmpty()) {
            // A message whose sender has no ProfileFound entry in profiles has no display name to
            // match, so it is hidden while the filter is active.
            messages.value.filter { message ->
                val senderName = (profiles.value[message.senderId] as? ProfileFound)?.displayName
                senderName != null && senderName.lowercase().contains(query)
            }
        } else {
            messages.value
        }

        // weight(1f) gives the list whatever height the banners and input row leave, so more
        // banners shrink the visible message area.
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 12.dp),
            state = listState,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Receives the already filtered list, so rows hidden by the sender filter are never
            // emitted; the selection and image-preview states are passed along unchanged.
            groupMessageItems(
                visibleMessages,
                filterBySender,
                activity,
                viewModel,
                profiles,
                selectedMessageId,
                previewImagePath,
                dateFormat
            )
        }

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The launch argument is the MIME filter for the picker; what happens to the chosen
            // item is defined where the launcher was registered.
            IconButton(onClick = { imagePicker.launch("image/*") }) {
                Icon(Icons.Default.Image, contentDescription = null)
            }
            IconButton(onClick = { filePicker.launch("*/*") }) {
                Icon(Icons.Default.AttachFile, contentDescription = null)
            }
            OutlinedTextField(
                value = messageText.value,
                onValueChange = { messageText.value = it },
                modifier = Modifier.weight(1f),
                placeholder = { Text(localized("Message", "Sporo\u010dilo")) },
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences),
                maxLines = 4
            )
            // Disabled for blank drafts, so whitespace-only text is never sent. The draft is
            // passed untrimmed and cleared right after the call.
            IconButton(
                onClick = {
                    viewModel.sendMessage(messageText.value)
                    messageText.value = ""
                },
                enabled = messageText.value.isNotBlank()
            ) {
                Icon(Icons.AutoMirrored.Filled.Send, contentDescription = null)
            }
        }
    }
}
