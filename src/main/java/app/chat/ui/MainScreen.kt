/*
 * Renders a group-chat screen: it collects the GroupChatViewModel's state flows into Compose state
 * and keeps local MutableState holders for dialogs, selections and previews. Both kinds of state
 * are handed to GroupChatTopBar and GroupChatBody inside a Scaffold. Each dialog below is shown
 * only while its boolean holder is true, so any code given that holder opens it, and the dialog's
 * own buttons set it back to false. Three content pickers feed the view model: one leads to a
 * naming dialog, one sends at once and one sets the group image. Two effects keep the list
 * scrolled to the newest message and call markRead.
 */
@file:JvmName("MainScreenKt")
@file:JvmMultifileClass

package app.chat.ui

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import app.chat2.GroupChatViewModel
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun MainContent(
    onBack: () -> Unit,
    viewModel: GroupChatViewModel = hiltViewModel(),
) {
    val vm: GroupChatViewModel = viewModel

    // Each flow the screen reads is collected into Compose state.
    val replyTo by vm.replyTo.collectAsState()
    // Each collectAsState read subscribes this composable, so a new emission from any of these
    // flows recomposes the whole screen, dialogs included.
    val members by vm.members.collectAsState()
    val contacts by vm.contacts.collectAsState()
    val messages by vm.messages.collectAsState()
    val draft by vm.draft.collectAsState()
    val sending by vm.sending.collectAsState()
    val loading by vm.loading.collectAsState()
    val error by vm.error.collectAsState()
    val attachments by vm.attachments.collectAsState()
    val typingState by vm.typingState.collectAsState()
    val groupStatus by vm.groupStatus.collectAsState()

    // Local UI state holders, shared with the top bar, the body and the dialogs below.
    val mutableSearch = remember { mutableStateOf("") }
    // Despite their names, searchActive opens the add-member dialog, searchFieldVisible the
    // leave-group dialog, mutableLoading the rename dialog, linkRequests the member list and
    // currentSession the remove-member dialog.
    val searchActive = remember { mutableStateOf(false) }
    val searchFieldVisible = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val linkRequests = remember { mutableStateOf(false) }
    val currentSession = remember { mutableStateOf(false) }
    // contactMap collects the userIds picked for removal and keyStatuses the transportIds picked
    // for adding; both are replaced by new immutable sets on each toggle, so the write is seen as
    // a state change.
    val contactMap = remember { mutableStateOf<Set<String>>(emptySet()) }
    val keyStatuses = remember { mutableStateOf<Set<String>>(emptySet()) }
    val mutableLoading = remember { mutableStateOf(false) }
    // mutableDraft holds the rename text; it is also passed to the top bar, so its value when the
    // rename dialog opens is the field's starting text.
    val mutableDraft = remember { mutableStateOf("") }
    val mutableError = remember { mutableStateOf(false) }
    val titleState = remember { mutableStateOf("") }
    val showSheet = remember { mutableStateOf(false) }
    // Asset preview overlay state. Both null = nothing being previewed.
    val pendingBytes = remember { mutableStateOf<ByteArray?>(null) }
    val pendingKey = remember { mutableStateOf<String?>(null) }
    // File picked for sharing. `null` uri = no share dialog.
    val pendingUri = remember { mutableStateOf<Uri?>(null) }
    val pendingName = remember { mutableStateOf("") }

    val listState = rememberLazyListState()
    // Remembered so the formatter is built once per composition rather than on every
    // recomposition; it formats times as hour and minute, for example 09:05.
    val sdf = remember { SimpleDateFormat("HH:mm", Locale.getDefault()) }

    val context = LocalContext.current
    val activity = context as? FragmentActivity

    // A picked uri opens the file-share dialog, and the name is reset so the dialog starts with an
    // empty field. A cancelled pick gives null, which leaves the dialog closed.
    val imageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            pendingUri.value = uri
            pendingName.value = ""
        }
    // Unlike imageLauncher, this picker sends the file straight away with no naming step; a null
    // uri is ignored.
    val mediaLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) vm.sendFile(uri)
        }
    val groupImageLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) vm.updateGroupImage(uri)
        }

    // Keep the newest message in view.
    LaunchedEffect(messages.size, sending) {
        // Scrolls to the last index, for example index 4 when there are 5 messages. The effect
        // restarts whenever the count or the sending flag changes, and an empty list is skipped
        // because index -1 is not valid.
        if (messages.isNotEmpty()) listState.animateScrollToItem(messages.size - 1)
    }

    // Keyed on both values, so it runs again whenever either changes; markRead is called only when
    // sending is true and the context is a FragmentActivity.
    LaunchedEffect(activity, sending) {
        if (sending && activity != null) {
            vm.markRead()
        }
    }

    // The overlay shows while either value is set, and its dismiss callback clears both so it
    // cannot stay up with only one of them left.
    if (pendingBytes.value != null || pendingKey.value != null) {
        AssetPreviewContent(pendingBytes.value, pendingKey.value) {
            pendingBytes.value = null
            pendingKey.value = null
        }
    }

    // Because the holders are passed as MutableState objects, a write made inside GroupChatTopBar
    // or GroupChatBody reaches the same state read here and opens the matching dialog on the next
    // recomposition.
    Scaffold(
        topBar = {
            GroupChatTopBar(
                replyTo, members, sending, onBack, showSheet, titleState, mutableError, groupImageLauncher,
                mutableDraft, mutableLoading, linkRequests, contactMap, currentSession, keyStatuses,
                searchActive, searchFieldVisible,
            )
        },
    ) { padding ->
        GroupChatBody(
            padding, listState, sending, activity, vm, attachments, sdf, error, draft, typingState, replyTo,
            members, groupStatus, showSheet, titleState, messages, pendingBytes, pendingKey,
            imageLauncher, mediaLauncher, mutableSearch,
        )
    }

    // File-share dialog: names the picked file before it is sent.
    if (pendingUri.value != null) {
        // Confirm passes the current uri and typed name to shareFile, then clears the uri, which
        // closes the dialog; the let guards against the uri having been cleared already.
        AlertDialog(
            onDismissRequest = { pendingUri.value = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingUri.value?.let { vm.shareFile(it, pendingName.value) }
                    pendingUri.value = null
                }) { Text("send") }
            },
            dismissButton = {
                TextButton(onClick = { pendingUri.value = null }) { Text("cancel") }
            },
            title = { Text("file preview") },
            text = {
                OutlinedTextField(
                    value = pendingName.value,
                    onValueChange = { pendingName.value = it },
                )
            },
        )
    }

    // Confirm closes the dialog first, then calls leaveGroup, then onBack, so the screen is left
    // right after the request is made.
    if (searchFieldVisible.value) {
        AlertDialog(
            onDismissRequest = { searchFieldVisible.value = false },
            confirmButton = {
                TextButton(onClick = {
                    searchFieldVisible.value = false
                    vm.leaveGroup()
                    onBack()
                }) { Text("leave") }
            },
            dismissButton = {
                TextButton(onClick = { searchFieldVisible.value = false }) { Text("cancel") }
            },
            title = { Text("leave group") },
            text = { Text("leave this group?") },
        )
    }

    // Confirm sends whatever text mutableDraft holds at that moment to renameGroup, including an
    // empty string.
    if (mutableLoading.value) {
        AlertDialog(
            onDismissRequest = { mutableLoading.value = false },
            confirmButton = {
                TextButton(onClick = {
                    vm.renameGroup(mutableDraft.value)
                    mutableLoading.value = false
                }) { Text("rename") }
            },
            dismissButton = {
                TextButton(onClick = { mutableLoading.value = false }) { Text("cancel") }
            },
            title = { Text("rename group") },
            text = {
                OutlinedTextField(
                    value = mutableDraft.value,
                    onValueChange = { mutableDraft.value = it },
                )
            },
        )
    }

    // Add-member dialog: offers the contacts that are not members yet.
    if (searchActive.value) {
        // Compares contacts' transportId with members' userId. For example, members a and b and
        // contacts a and c leave only c as a candidate.
        val memberIds = members.map { it.userId }.toSet()
        val candidates = contacts.filter { it.transportId !in memberIds }
        AlertDialog(
            onDismissRequest = { searchActive.value = false },
            confirmButton = {
                TextButton(onClick = {
                    vm.addGroupMember(keyStatuses.value)
                    searchQuery.value = ""
                    searchActive.value = false
                }) { Text("add") }
            },
            dismissButton = {
                TextButton(onClick = { searchActive.value = false }) { Text("cancel") }
            },
            title = { Text("add members") },
            text = {
                Column {
                    // Filters the candidate list below as the user types.
                    OutlinedTextField(
                        value = searchQuery.value,
                        onValueChange = { searchQuery.value = it },
                    )
                    // Matching is a case-insensitive substring test, so "Bo" matches "bob" and an
                    // empty query matches every candidate; the filter runs again on each
                    // recomposition.
                    candidates
                        .filter { it.transportId.contains(searchQuery.value, ignoreCase = true) }
                        .forEach { contact ->
                            Row {
                                // Ticks are stored by transportId in keyStatuses, so a contact
                                // hidden by the query keeps its selection and is still passed to
                                // addGroupMember on confirm.
                                Checkbox(
                                    checked = contact.transportId in keyStatuses.value,
                                    onCheckedChange = { checked ->
                                        keyStatuses.value =
                                            if (checked) keyStatuses.value + contact.transportId
                                            else keyStatuses.value - contact.transportId
                                    },
                                )
                                Text(contact.transportId)
                            }
                        }
                }
            },
        )
    }

    // Read-only list of every member's userId; its one button only closes it.
    if (linkRequests.value) {
        AlertDialog(
            onDismissRequest = { linkRequests.value = false },
            confirmButton = {
                TextButton(onClick = { linkRequests.value = false }) { Text("close") }
            },
            title = { Text("members") },
            text = {
                Column {
                    members.forEach { member ->
                        Text(member.userId)
                    }
                }
            },
        )
    }

    // Remove-member dialog: every member except the local user can be selected.
    if (currentSession.value) {
        // Read on each recomposition while the dialog is open; the local user is filtered out so
        // it cannot be picked for removal.
        val currentUserId = vm.getCurrentUserId()
        val others = members.filter { it.userId != currentUserId }
        AlertDialog(
            onDismissRequest = { currentSession.value = false },
            confirmButton = {
                TextButton(onClick = {
                    vm.removeGroupMembers(contactMap.value)
                    currentSession.value = false
                }) { Text("remove") }
            },
            dismissButton = {
                TextButton(onClick = {
                    currentSession.value = false
                    contactMap.value = emptySet()
                }) { Text("cancel") }
            },
            title = { Text("remove members") },
            text = {
                Column {
                    others.forEach { member ->
                        Row {
                            // Same toggle pattern as the add dialog, keyed by userId in
                            // contactMap; cancel empties that set so the next opening starts with
                            // nothing ticked.
                            Checkbox(
                                checked = member.userId in contactMap.value,
                                onCheckedChange = { checked ->
                                    contactMap.value =
                                        if (checked) contactMap.value + member.userId
                                        else contactMap.value - member.userId
                                },
                            )
                            Text(member.userId)
                        }
                    }
                }
            },
        )
    }
}
