/*
 * Draws one group chat screen from state the caller owns and passes in. The decrypted contents
 * map, keyed by message id, decides what each message row shows. The search query narrows the
 * rows. Buttons and fields either write back into the caller's MutableState holders (search query,
 * preview bytes and path, input text) or hand control to the view model and the two pickers. The
 * unlocked flag gates what shows: texts, images and files appear only while it is true, and so
 * does the input row.
 */
package app.chat.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.fragment.app.FragmentActivity
import app.chat2.File
import app.chat2.GroupChatViewModel
import app.chat2.ImageContent
import app.chat2.MessageContent
import app.chat2.TextContent
import chat.model.ChatGroup
import chat.model.GroupMember
import chat.model.GroupMessage
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The group chat's body: error and status lines, the key offers waiting for an answer, the unlock
 * button while the group is locked, the optional search field, the messages and the input row.
 * Texts show only once unlocked; an image opens in the preview.
 */
@Composable
fun GroupChatBody(
    padding: PaddingValues,
    listState: LazyListState,
    unlocked: Boolean,
    activity: FragmentActivity?,
    vm: GroupChatViewModel,
    contents: Map<String, MessageContent>,
    timeFormat: SimpleDateFormat,
    error: String?,
    status: String?,
    typing: Boolean,
    group: ChatGroup?,
    members: List<GroupMember>,
    loadedGroup: ChatGroup?,
    searchVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    messages: List<GroupMessage>,
    previewBytes: MutableState<ByteArray?>,
    previewPath: MutableState<String?>,
    imageLauncher: ManagedActivityResultLauncher<String, Uri?>,
    fileLauncher: ManagedActivityResultLauncher<String, Uri?>,
    input: MutableState<String>,
) {
    // The flow holds pending offers for every group, so they are filtered by group id below; the
    // column recomposes whenever it emits.
    val offers by vm.groupManager.pendingOffers.collectAsState()
    // The id comes from the passed group, then the loaded group, then the view model, so offers
    // still match before either group object is available.
    val groupId = (group ?: loadedGroup)?.id ?: vm.groupId
    // Comparing senders with this id labels a message as "Me" even when isOutgoing is false, for
    // example for this user's own messages that arrive from elsewhere.
    val me = vm.getCurrentUserId()
    Column(modifier = Modifier.fillMaxSize().padding(padding)) {
        error?.let { Text(it, Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = MaterialTheme.colorScheme.error) }
        if (!status.isNullOrBlank()) {
            Text(status, Modifier.padding(horizontal = 12.dp, vertical = 4.dp), color = MaterialTheme.colorScheme.primary)
        }
        for (offer in offers.filter { it.groupId == groupId }) {
            Column(Modifier.fillMaxWidth().padding(10.dp)) {
                // A blank display name falls back to the sender id, so the prompt never names an
                // empty string.
                val who = offer.displayName.ifBlank { offer.from }
                Text(LocalizedText.select("Secure link needed with $who", "Potrebna je varna povezava z $who"))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Button(onClick = { vm.acceptKeyOffer(offer.from) }) { Text(LocalizedText.select("Accept", "Sprejmi")) }
                    Button(onClick = { vm.rejectKeyOffer(offer.from) }) { Text(LocalizedText.select("Reject", "Zavrni")) }
                }
            }
        }
        if (!unlocked) {
            // Unlocking needs the activity; while activity is null the button is shown but its
            // click does nothing.
            Button(onClick = { activity?.let { vm.unlock(it) } }, modifier = Modifier.padding(12.dp)) {
                Text(LocalizedText.select("Unlock group", "Odkleni skupino"))
            }
        }
        if (searchVisible.value) {
            OutlinedTextField(
                value = searchQuery.value,
                onValueChange = { searchQuery.value = it },
                modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                placeholder = { Text(LocalizedText.select("Search", "Išči")) },
            )
        }
        // The query is trimmed and matched case-insensitively against text content only. For
        // example, " Hi " becomes "hi" and matches "Hi there". Images, files and messages without
        // decrypted content are hidden whenever the query is not empty.
        val query = searchQuery.value.trim()
        val shown = if (query.isEmpty()) messages else messages.filter {
            (contents[it.id] as? TextContent)?.value?.contains(query, ignoreCase = true) == true
        }
        LazyColumn(state = listState, modifier = Modifier.weight(1f).fillMaxWidth()) {
            // Rows are keyed by message id, so ids in the list must be unique; LazyColumn throws
            // on duplicate keys.
            items(shown, key = { it.id }) { message ->
                val sender = if (message.isOutgoing || message.senderUserId == me) LocalizedText.select("Me", "Jaz")
                    else members.firstOrNull { it.userId == message.senderUserId }?.displayName ?: message.senderUserId
                Column(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp)) {
                    val tick = if (message.isOutgoing) (if (message.delivered) " ✓" else " …") else ""
                    Text("$sender · ${timeFormat.format(Date(message.timestamp))}$tick", style = MaterialTheme.typography.labelSmall)
                    // While locked, the content is forced to null, so the encrypted placeholder
                    // shows even if the map already holds an entry. A file's size is shown by
                    // integer division, so 1500 bytes reads as 1 KB and anything under 1024 bytes
                    // as 0 KB.
                    when (val content = if (unlocked) contents[message.id] else null) {
                        is TextContent -> Text(content.value)
                        is ImageContent -> Text(
                            LocalizedText.select("[image]", "[slika]"),
                            Modifier.clickable {
                                // Both holders are set together, and the caller's preview reads
                                // them.
                                previewBytes.value = content.bytes
                                previewPath.value = content.filePath
                            },
                        )
                        is File -> Text("📎 ${content.fileName} (${content.bytes.size / 1024} KB)")
                        null -> Text(LocalizedText.select("🔒 Encrypted message", "🔒 Šifrirano sporočilo"))
                    }
                }
            }
        }
        // The typing indicator sits below the list, outside the scrolling area.
        if (typing) Text("…", Modifier.padding(horizontal = 12.dp))
        if (unlocked) {
            Row(Modifier.fillMaxWidth().padding(8.dp)) {
                IconButton(onClick = { imageLauncher.launch("image/*") }) { Icon(Icons.Filled.Image, "Send image") }
                IconButton(onClick = { fileLauncher.launch("*/*") }) { Icon(Icons.Filled.AttachFile, "Send file") }
                OutlinedTextField(value = input.value, onValueChange = { input.value = it }, modifier = Modifier.weight(1f))
                // The field is passed exactly as typed, without trimming, and is cleared right
                // after the call.
                IconButton(onClick = {
                    vm.sendMessage(input.value)
                    input.value = ""
                }) { Icon(Icons.AutoMirrored.Filled.Send, "Send") }
            }
        }
    }
}
