/*
 * Draws one chat message as a bubble, aligned and coloured by direction, holding a quote line, its
 * decoded content by type, an edited mark and its reaction, and draws note checklists.
 * TASK_PATTERN is shared by the bubble, which uses it to decide whether a local note becomes a
 * checklist, and by NoteChecklist, which reads each line's state and task text from its groups.
 * Ticking a task hands the whole rewritten text to onNoteChange; the shorter overload passes a
 * no-op, so ticks made through it are dropped.
 */
package app.chat.ui2

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import app.chat.ui.LocalizedText
import app.chat2.ChatMessage
import app.chat2.FileMessage
import app.chat2.ImageMessage
import app.chat2.TextMessage
import app.chat3.ImageDecoder
import chat.model.Message

/**
 * A checklist line of a note: "[ ] task" (or "[] task") is open, "[x] task" is done.
 */
@JvmField
val TASK_PATTERN = Regex("""^\s*\[( |x|X)?\]\s?(.*)$""")

/**
 * One message of the conversation: its decoded content (or a locked/failed placeholder), the
 * quoted text it answers, and the reaction stored for it. A tap runs [onClick] (unlock, open);
 * a long press [onOpenActions] (the message menu). [onSaveImage] and [onSaveFile] take the
 * file name and bytes of an attachment; [onNoteChange] takes a note's text with a task ticked.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun MessageBubble(
    message: Message,
    content: ChatMessage?,
    reaction: String?,
    selectionMode: Boolean,
    onReact: (String) -> Unit,
    onReply: () -> Unit,
    onOpenActions: () -> Unit,
    onClick: () -> Unit,
    onSaveImage: (String, ByteArray) -> Unit,
    onSaveFile: (String, ByteArray) -> Unit,
    onNoteChange: (String) -> Unit,
) {
    // Decides both the side the bubble sits on and its container colour.
    val outgoing = message.isOutgoing
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (outgoing) Arrangement.End else Arrangement.Start,
    ) {
        // Capped at 300dp wide; tap and long press sit on the whole Surface, so an image or the
        // save button area is also a target.
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = if (outgoing) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant,
            modifier = Modifier
                .widthIn(max = 300.dp)
                .combinedClickable(
                    onClick = onClick,
                    onLongClick = onOpenActions,
                ),
        ) {
            Column(modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)) {
                // The quoted text of the message this one answers
                val quote = message.replyPreview
                // Either a reply id or a preview shows the quote line; with an id but no preview,
                // only the arrow is drawn.
                if (!message.replyToId.isNullOrEmpty() || !quote.isNullOrEmpty()) {
                    Text(
                        text = "↪ " + (quote ?: ""),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                    )
                }
                when (content) {
                    is TextMessage -> {
                        val lines = content.value.lines()
                        // Only the chat with contact id "notes-local" gets checkboxes, and only if
                        // a line matches: "buy\n[ ] milk" there becomes a checklist, while the
                        // same text elsewhere stays plain. lines() splits on \n, \r\n and \r.
                        if (message.contactId == "notes-local" && lines.any { TASK_PATTERN.matches(it) }) {
                            NoteChecklist(content.value, onNoteChange)
                        } else {
                            Text(text = content.value)
                        }
                    }
                    is ImageMessage -> {
                        val bytes = content.bytes
                        // Remembered per bytes array, so decoding reruns only when a different
                        // array arrives; null bytes or a null decode fall to the caption text.
                        val bitmap = remember(bytes) { bytes?.let { ImageDecoder.decodeBytes(it, 1280) } }
                        if (bitmap != null) {
                            Image(
                                bitmap = bitmap.asImageBitmap(),
                                contentDescription = content.caption,
                                contentScale = ContentScale.Fit,
                                modifier = Modifier.widthIn(max = 280.dp),
                            )
                            // The caption doubles as the saved file name, with "image.jpg" when
                            // there is none.
                            TextButton(onClick = { onSaveImage(content.caption ?: "image.jpg", bytes!!) }) {
                                Text(LocalizedText.of("Save to Downloads", "Shrani v Prenosi"))
                            }
                        } else {
                            // Shown when no bitmap is available: the caption, or a localized
                            // "Image".
                            Text(text = content.caption ?: LocalizedText.of("Image", "Slika"))
                        }
                    }
                    is FileMessage -> {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Icon(Icons.Filled.Description, contentDescription = null)
                            Text(text = content.fileName, modifier = Modifier.padding(start = 8.dp))
                        }
                        // The file's name and bytes go to the caller as they are; saving happens
                        // in onSaveFile.
                        TextButton(onClick = { onSaveFile(content.fileName, content.bytes) }) {
                            Text(LocalizedText.of("Save to Downloads", "Shrani v Prenosi"))
                        }
                    }
                    // Not decoded (yet): the chat is locked or the message could not be read
                    null -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(Icons.Filled.Lock, contentDescription = null)
                        Text(
                            text = LocalizedText.of("Encrypted message", "Šifrirano sporočilo"),
                            modifier = Modifier.padding(start = 8.dp),
                        )
                    }
                }
                // Marked below the content whenever the message carries the edited flag.
                if (message.edited) {
                    Text(
                        text = LocalizedText.of("edited", "urejeno"),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                // A null or empty reaction draws nothing.
                if (!reaction.isNullOrEmpty()) {
                    Text(text = reaction)
                }
            }
        }
    }
}

/** The bubble in the form that [ChatFieldLambda] calls, where a ticked task is not kept. */
@Composable
fun MessageBubble(
    message: Message,
    content: ChatMessage?,
    reaction: String?,
    selectionMode: Boolean,
    onReact: (String) -> Unit,
    onReply: () -> Unit,
    onOpenActions: () -> Unit,
    onClick: () -> Unit,
    onSaveImage: (String, ByteArray) -> Unit,
    onSaveFile: (String, ByteArray) -> Unit,
) = MessageBubble(message, content, reaction, selectionMode, onReact, onReply, onOpenActions, onClick, onSaveImage, onSaveFile) {}

/**
 * A note's text with its "[ ] task" lines drawn as checkboxes. Ticking one, or tapping its text,
 * hands the whole text, with that line changed to "[x] task" (or back), to [onChange].
 */
@Composable
fun NoteChecklist(text: String, onChange: (String) -> Unit) {
    // Split once per composition and handed to the callbacks, so they rebuild the text from the
    // same lines that are drawn.
    val lines = text.lines()
    Column {
        lines.forEachIndexed { index, line ->
            val match = TASK_PATTERN.matchEntire(line)
            // Any line that is not a task, including blank ones, is drawn as plain text in its
            // place.
            if (match == null) {
                Text(text = line)
            } else {
                // Group 1 is " ", empty or x/X; only x in either case counts as done, so "[ ]" and
                // "[]" are both open.
                val done = match.groupValues[1].equals("x", ignoreCase = true)
                // At most one space after the bracket is dropped: "[x]  two" keeps one leading
                // space in the task text.
                val task = match.groupValues[2]
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Remembered on the text and the line index, so a changed text builds a new
                    // callback over the current lines.
                    Checkbox(
                        checked = done,
                        onCheckedChange = remember(text, index) { ToggleItemCallback(lines, index, task, onChange) },
                    )
                    // Tapping the text toggles too; this action is given the current done flag,
                    // while the checkbox callback receives the new checked value from Checkbox.
                    Text(
                        text = task,
                        modifier = Modifier.clickable(onClick = remember(text, index) { ToggleItemAction(done, lines, index, task, onChange) }),
                    )
                }
            }
        }
    }
}
