package app.chat.ui2

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewModelScope
import app.chat2.ChatMessage
import app.chat2.ChatViewModel
import app.chat2.SendReactionTask
import app.chat2.editMessage
import app.chat2.unlockChat
import chat.model.Message
import kotlinx.coroutines.launch

/**
 * Row content for one message of [items]; the index must lie in 0 until items.size.
 */
class MessageRowContent(
    private val items: List<Message>,
    private val selectionMode: Boolean,
    private val actions: ChatViewModel,
    private val contentsById: MutableState<Map<String, ChatMessage>>,
    private val isUnlocked: MutableState<Boolean>,
    private val fragment: FragmentActivity?,
    private val context: Context,
    private val previewTexts: MutableState<Map<String, String>>,
    private val selectedMessage: MutableState<Message?>,
    private val onPlayA: MutableState<Any?>,
    private val onPlayB: MutableState<Any?>
) {

    @Composable
    operator fun invoke(index: Int) {
        val message = items[index]

        // messages tagged as call-log entries are rendered as plain text
        val callLogMessage = message.searchText?.takeIf { it.startsWith("CALLLOG:") }
            ?.removePrefix("CALLLOG:")

        // A value that is exactly "CALLLOG:" still leaves a non-null empty string, so an empty
        // text row is drawn.
        if (callLogMessage != null) {
            Text(
                callLogMessage,
                Modifier.fillMaxWidth().padding(vertical = 6.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            // Both lookups yield null when message.id has no entry, and that null is passed
            // through to MessageBubble.
            val contentMessage = contentsById.value[message.id]
            val previewText = previewTexts.value[message.id]

            // A reaction is stored, then sent to the peer.
            val onReact = remember(actions, message) {
                { emoji: String -> reactTo(actions, message, emoji, selectedMessage) }
            }
            val onReply = remember(actions, message) {
                { actions.startReply(message, MessageActionsPreview.of(contentsById.value[message.id], message)) }
            }
            // A long press selects the message, which opens its dialog.
            val onOpenActions = remember(message) { { selectedMessage.value = message } }
            // A tap on a locked chat asks for the unlock; there is nothing else to do on a tap.
            val onClick = remember(message, fragment, actions, contentsById, isUnlocked) {
                {
                    if (!isUnlocked.value && fragment != null) {
                        actions.viewModelScope.launch { actions.unlockChat(fragment) }
                    }
                }
            }
            // Saving an attachment asks first (the "Save unencrypted?" dialog reads these two).
            val onSaveImage = remember { { name: String, bytes: ByteArray -> onPlayA.value = name; onPlayB.value = bytes } }
            val onSaveFile = remember { { name: String, bytes: ByteArray -> onPlayA.value = name; onPlayB.value = bytes } }
            // A ticked task of a note is saved as an edit of that note.
            val onNoteChange = remember<(String) -> Unit>(actions, message) { { text -> actions.viewModelScope.launch { actions.editMessage(message, text) } } }

            MessageBubble(
                message,
                contentMessage,
                previewText,
                selectionMode,
                onReact,
                onReply,
                onOpenActions,
                onClick,
                onSaveImage,
                onSaveFile,
                onNoteChange,
            )
        }
    }
}

/** The short text a reply shows of the message it answers. */
internal object MessageActionsPreview {
    fun of(content: ChatMessage?, message: Message): String = when (content) {
        is app.chat2.TextMessage -> content.value
        is app.chat2.ImageMessage -> "📷"
        is app.chat2.FileMessage -> content.fileName
        null -> message.replyPreview ?: "…"
    }.replace('\n', ' ').take(80)
}

/**
 * Stores the reaction at once, so the list shows it, and sends it to the peer; the message dialog
 * closes.
 */
internal fun reactTo(viewModel: ChatViewModel, message: Message, emoji: String, selectedMessage: MutableState<Message?>) {
    viewModel.reactionStore.setReaction(message.id, emoji)
    viewModel.viewModelScope.launch { SendReactionTask(message, emoji, viewModel)() }
    selectedMessage.value = null
}

/**
 * Saves a non-blank edit of an outgoing message; the edit field and the dialog close either way.
 */
internal fun saveEdit(viewModel: ChatViewModel, message: Message, editTextState: MutableState<String>, selectedMessage: MutableState<Message?>) {
    val newText = editTextState.value.trim()
    if (newText.isNotEmpty() && message.isOutgoing) {
        viewModel.viewModelScope.launch { viewModel.editMessage(message, newText) }
    }
    selectedMessage.value = null
}
