/*
 * Draws a chat message composer bar with an optional reply header above a row of action buttons, a
 * text field and a send button. The caller owns all three MutableState holders. uiState supplies
 * the pending reply, bodyState holds the draft text and sendState gives the send status, and
 * reading them during composition makes the bar redraw when they change. User actions leave
 * through the two ResultLaunchers and the ChatViewModel calls cancelReply, onDraftChanged and
 * sendMessage. caseIndex chooses the layout: 0 draws the bar directly, and any other value draws
 * the same bar inside an elevated Surface.
 */
package app.chat.ui2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Create
import androidx.compose.material.icons.filled.Reply
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import app.chat2.ChatViewModel
import app.chat2.ChatState
import app.chat2.PendingReply
import launch.ResultLauncher
import app.chat.ui.LocalizedText

/**
 * The MutableState fields are shared with the caller. bodyState is written here on typing and
 * clearing, while uiState and sendState are only read.
 */
class ReplyContent(
    val uiState: MutableState<PendingReply?>,
    val viewModel: ChatViewModel,
    val onAction: ResultLauncher,
    val onFirstAction: ResultLauncher,
    val showExtra: Boolean,
    val bodyState: MutableState<String>,
    val sendState: MutableState<ChatState>,
    val caseIndex: Int
) {

    @Composable
    operator fun invoke() {
        // Example: caseIndex 1 goes to the else branch, which builds a copy with caseIndex 0 and
        // invokes it, so the nesting is only one level deep.
        when (caseIndex) {
            0 -> {
                // Reading the state here subscribes this composition, so the header appears or
                // disappears whenever uiState changes.
                val pending = uiState.value
                // The insets apply to the whole column, which keeps both the reply header and the
                // input row above the navigation bar and the on-screen keyboard.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .imePadding()
                ) {
                    // Header shown while replying to a message
                    if (pending != null) {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 12.dp, top = 8.dp, end = 4.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Reply,
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = MaterialTheme.colorScheme.primary
                            )
                            // The text is limited to one line, so a long preview is cut off. The
                            // prefix comes from LocalizedText.pick, and pending.preview is
                            // appended unchanged.
                            Text(
                                text = LocalizedText.pick("Reply: ", "Odgovor: ") + pending.preview,
                                modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                                color = MaterialTheme.colorScheme.primary,
                                maxLines = 1,
                                style = MaterialTheme.typography.labelMedium
                            )
                            // The remember keyed on viewModel keeps the same click lambda across
                            // recompositions and rebuilds it only when a different view model is
                            // passed in.
                            IconButton(
                                onClick = remember(viewModel) { { viewModel.cancelReply() } }
                            ) {
                                Icon(Icons.Filled.Close, contentDescription = null)
                            }
                        }
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Each launcher button calls launch() with no arguments. Keying remember
                        // on the launcher rebuilds the lambda if the caller supplies a new
                        // instance.
                        IconButton(
                            onClick = remember(onAction) { { onAction.launch() } }
                        ) {
                            Icon(Icons.Filled.Add, contentDescription = null)
                        }
                        IconButton(
                            onClick = remember(onFirstAction) { { onFirstAction.launch() } }
                        ) {
                            Icon(Icons.Filled.Create, contentDescription = null)
                        }
                        // The clear button exists only when showExtra is true. It writes the empty
                        // string to bodyState alone and makes no call to the view model.
                        if (showExtra) {
                            IconButton(
                                onClick = remember { { bodyState.value = "" } }
                            ) {
                                Icon(Icons.Filled.Clear, contentDescription = null)
                            }
                        }
                        // The field is controlled: it displays bodyState.value and changes only
                        // because onValueChange writes the new text back before passing it to
                        // onDraftChanged. For example, typing "o" after "hell" stores "hello" and
                        // then notifies the view model with "hello".
                        BasicTextField(
                            value = bodyState.value,
                            onValueChange = remember(viewModel) {
                                { text: String ->
                                    bodyState.value = text
                                    viewModel.onDraftChanged(text)
                                }
                            },
                            modifier = Modifier.weight(1f).padding(horizontal = 8.dp),
                            textStyle = MaterialTheme.typography.bodyLarge.copy(
                                color = MaterialTheme.colorScheme.onSurface
                            ),
                            keyboardOptions = KeyboardOptions(
                                capitalization = KeyboardCapitalization.Sentences,
                                keyboardType = KeyboardType.Text
                            ),
                            cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                            decorationBox = { innerTextField ->
                                Box(contentAlignment = Alignment.CenterStart) {
                                    // The decoration adds only start-aligned vertical centering,
                                    // so the field has no placeholder or border.
                                    innerTextField()
                                }
                            }
                        )
                        // Sending is allowed only with text and no send in progress
                        IconButton(
                            onClick = remember(viewModel) { { viewModel.sendMessage(bodyState.value) } },
                            enabled = !bodyState.value.isBlank() && sendState.value !is ChatState.Loading
                        ) {
                            // In the enabled check, a draft of three spaces counts as blank and
                            // keeps the button disabled. "hi" enables it unless sendState holds
                            // ChatState.Loading. The click reads bodyState.value when tapped, so
                            // the remembered lambda sends the current text.
                            Icon(Icons.Filled.Send, contentDescription = null)
                        }
                    }
                }
            }
            else -> {
                // The else branch adds only this tonal elevation around an otherwise identical
                // bar.
                Surface(tonalElevation = 3.dp) {
                    ReplyContent(
                        uiState,
                        viewModel,
                        onAction,
                        onFirstAction,
                        showExtra,
                        bodyState,
                        sendState,
                        0
                    )()
                }
            }
        }
    }
}
