/*
 * Draws a conversation screen: an optional search field, the message list filtered by that query,
 * and an edit dialog for the selected message. Filtering happens on each composition from
 * searchQuery, isUnlocked, messages and contentsById. Each row is drawn by a fresh
 * MessageRowContent that shares the same states. A long press on a row sets selectedMessage, which
 * opens the dialog. Every dialog action ends by setting selectedMessage back to null.
 */
package app.chat.ui2

import chat.model.Message
import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.chat2.ChatViewModel
import app.chat2.ChatMessage
import app.chat2.TextMessage
import app.chat2.removeEntry
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import java.nio.charset.Charset
import java.util.Locale

/**
 * The class only holds the states it is given; invoke reads their values on every composition, so
 * a change to any of them recomposes the search field, the list or the dialog.
 */
class SearchableMessageList(
    private val lazyListState: LazyListState,
    private val contentsById: MutableState<Map<String, ChatMessage>>,
    private val previewTexts: MutableState<Map<String, String>>,
    private val selectionMode: Boolean,
    private val callbacks: ChatViewModel,
    private val isUnlocked: MutableState<Boolean>,
    private val fragment: FragmentActivity?,
    private val context: Context,
    private val isSearchVisible: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val messages: MutableState<List<Message>>,
    private val selectedMessage: MutableState<Message?>,
    private val onPlayA: MutableState<Any?>,
    private val onPlayB: MutableState<Any?>
) {

    /**
     * The content of the conversation's Scaffold, inside its padding.
     */
    @Composable
    operator fun invoke(paddingValues: PaddingValues) {
        Column(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            val shouldShowSearchField = isSearchVisible.value
            // Hiding the field does not clear searchQuery, so a query typed earlier still filters
            // the list while the field is hidden.
            if (shouldShowSearchField) {
                val queryText = searchQuery.value
                val modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)
                // Every keystroke writes straight to searchQuery, and that write triggers the
                // trimmed query and the filter below to be computed again.
                val onQueryChanged = remember { { text: String -> searchQuery.value = text } }
                OutlinedTextField(
                    value = queryText,
                    onValueChange = onQueryChanged,
                    modifier = modifier,
                    label = ComposableSingletons.searchLabelLambda.asContent(),
                    // The prompt tells whether decrypted text can be searched yet.
                    placeholder = {
                        Text(if (isUnlocked.value) "Search in this chat (decrypted only)…" else "Unlock chat to search decrypted text")
                    },
                    singleLine = true,
                )
                // Below the field, a hint explains that filtering is skipped while locked, so a
                // query typed now has no effect until the chat is unlocked.
                if (!isUnlocked.value) {
                    Text(
                        "Unlock the chat (tap a message or use biometric) to search message text.",
                        Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }

            // Locale.ROOT keeps lowercasing the same on every device locale. For example, "  Hello
            // " becomes "hello", and a query of only spaces becomes empty, which shows the full
            // list.
            val trimmedQuery = searchQuery.value.trim().lowercase(Locale.ROOT)

            // message text can only be searched while the chat is unlocked
            val filteredMessages = if (isUnlocked.value && trimmedQuery.isNotEmpty()) {
                // filter keeps the original order of messages and builds a new list on each
                // composition.
                messages.value.filter {
                    val chatMessage = contentsById.value[it.id]
                    // Text from a TextMessage is preferred. The raw bytes are used only when
                    // it.isOutgoing is true. A message with neither is dropped from the results.
                    val textContent = (chatMessage as? TextMessage)?.value
                    // The bytes are decoded as UTF-8 for every outgoing message on each
                    // recomposition.
                    val byteContent = it.localPlaintext?.takeIf { _ -> it.isOutgoing }?.let { str ->
                        String(str, Charset.forName("UTF-8"))
                    }
                    // For example, an ImageMessage that is outgoing and has localPlaintext is
                    // searched through its bytes, while an incoming message whose content is
                    // missing from contentsById never matches.
                    val textToSearch = textContent ?: byteContent
                    // This is a substring test, not a word test, so the query "no" matches "Noon".
                    textToSearch?.lowercase(Locale.ROOT)?.let { textLower ->
                        textLower.contains(trimmedQuery)
                    } ?: false
                }
            } else {
                // With the chat locked or the query blank, the list is shown unchanged.
                messages.value
            }

            // With reverseLayout, index 0 sits at the bottom, and the list takes all height that
            // the search field leaves free.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = lazyListState,
                contentPadding = PaddingValues(16.dp, 16.dp, 16.dp, 16.dp),
                reverseLayout = true,
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The list is shown newest first from the bottom, so the rows are taken in reverse.
                val rows = filteredMessages.asReversed()
                // If filteredMessages is [a, b, c], rows is [c, b, a] and c is drawn at the
                // bottom. Each index passed lies in 0 until rows.size, as MessageRowContent
                // requires.
                items(rows.size) { index ->
                    MessageRowContent(
                        rows, selectionMode, callbacks, contentsById, isUnlocked, fragment, context,
                        previewTexts, selectedMessage, onPlayA, onPlayB
                    ).invoke(index)
                }
            }
        }

        // dialog for the selected message
        val message = selectedMessage.value
        // The dialog stays open for as long as selectedMessage is non-null.
        if (message != null) {
            val messageId = message.id
            // The prefill uses the same preference as the search, TextMessage text first, but here
            // the local bytes are used for incoming messages too.
            val editText = (contentsById.value[messageId] as? TextMessage)?.value
                ?: message.localPlaintext?.let { bytes -> String(bytes, Charset.forName("UTF-8")) }

            // The state is keyed by messageId, so selecting another message resets the field. For
            // the same message, later updates to contentsById do not overwrite text the user has
            // typed.
            val editTextState = remember(messageId) { mutableStateOf(editText ?: "") }
            AlertDialog(
                // The dismiss handler clears selectedMessage.
                onDismissRequest = remember { StateResetLambda(selectedMessage, 7) },
                confirmButton = {
                    // Saves the edit, which also clears the selection.
                    TextButton(
                        onClick = { saveEdit(callbacks, message, editTextState, selectedMessage) },
                        content = ComposableSingletons.saveButtonLambda.asRowContent(),
                    )
                },
                dismissButton = {
                    TextButton(
                        onClick = remember { StateResetLambda(selectedMessage, 9) },
                        content = ComposableSingletons.cancelButtonLambda.asRowContent(),
                    )
                },
                title = ComposableSingletons.editMessageLambda.asContent(),
                text = {
                    MessageActions(callbacks, message, selectionMode, editTextState, selectedMessage)
                },
            )
        }
    }
}


/**
 * The body of the selected message's dialog: the edit field for an outgoing message, reactions,
 * reply and delete (delete removes the message on this phone only).
 */
@Composable
internal fun MessageActions(
    viewModel: ChatViewModel,
    message: Message,
    selectionMode: Boolean,
    editTextState: MutableState<String>,
    selectedMessage: MutableState<Message?>,
) {
    Column {
        // The edit field appears only for outgoing messages outside selection mode. saveEdit
        // separately ignores edits of incoming messages.
        if (message.isOutgoing && !selectionMode) {
            OutlinedTextField(
                value = editTextState.value,
                onValueChange = { editTextState.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = ComposableSingletons.messageLabelLambda.asContent(),
            )
        }
        Row {
            // Each of the five reactions goes through reactTo, which stores the reaction, sends it
            // and closes the dialog.
            for (emoji in listOf("👍", "❤️", "😂", "😮", "😢")) {
                TextButton(onClick = { reactTo(viewModel, message, emoji, selectedMessage) }) { Text(emoji) }
            }
        }
        Row {
            // The reply preview reads viewModel.decrypted, not the contentsById state used by the
            // list. It falls back to replyPreview or "…", with newlines turned into spaces and the
            // result cut to 80 characters.
            TextButton(
                onClick = {
                    viewModel.startReply(message, MessageActionsPreview.of(viewModel.decrypted.value[message.id], message))
                    selectedMessage.value = null
                },
                content = ComposableSingletons.replyButtonLambda.asRowContent(),
            )
            // Removal is launched in viewModelScope, and the dialog closes at once without waiting
            // for it to finish.
            TextButton(
                onClick = {
                    viewModel.viewModelScope.launch { viewModel.removeEntry(message) }
                    selectedMessage.value = null
                },
                content = ComposableSingletons.deleteButtonLambda.asRowContent(),
            )
        }
    }
}
