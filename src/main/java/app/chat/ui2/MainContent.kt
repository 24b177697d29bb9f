/*
 * Shows one conversation and wires a ChatViewModel's flows into Compose states that the message
 * list, the composer bar and the dialogs read. Each collected flow is copied on every
 * recomposition into a remembered MutableState, so the child pieces keep one state object while
 * its value follows the view model. Effects keyed on the view model or activity start the
 * transport and presence, run the unlock step, follow new messages and mark the chat active until
 * the screen leaves composition. A picked attachment waits in local states until its dialog sends
 * it through the view model's scope, and dialogs, notices and send failures the view model raises
 * stay up until dismissed.
 */
package app.chat.ui2

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ui.LocalizedText
import app.chat2.ChatState
import app.chat2.ChatViewModel
import app.chat2.PendingReply
import app.chat2.PublishPresenceTask
import app.chat2.ensureTransport
import app.chat2.sendMedia
import app.data.files.ContentType
import chat.model.Message
import kotlinx.coroutines.launch

/**
 * The conversation with one contact (route `conversation/{contactId}`): its messages, decoded
 * once the chat is unlocked, a search field, the message dialog (edit, react, reply, delete) and
 * the composer bar with the attachment pickers.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainContent(contactId: String, onBack: () -> Unit, viewModel: ChatViewModel?) {
    // An injected view model is used as it is; otherwise Hilt supplies one from the nearest view
    // model store owner.
    val vm = viewModel ?: hiltViewModel<ChatViewModel>()
    val context = LocalContext.current
    // Keyed on the context so the lookup reruns only if the context changes; it is null when no
    // FragmentActivity wraps the context, and that null is passed as is to the unlock effect, the
    // search action and the list.
    val activity = remember(context) { context.findFragmentActivity() }

    // Only the contact is delegated with `by`; the other flows stay as State objects so their
    // values are read where they are used.
    val contact by vm.contactState.collectAsState()
    val messages = vm.messages.collectAsState()
    val decrypted = vm.decrypted.collectAsState()
    val reactions = vm.reactions.collectAsState()
    val unlocked = vm.isSending.collectAsState()
    val status = vm.state.collectAsState()
    val reply = vm.pendingAction.collectAsState()

    // The list pieces read these as states of their own
    val messagesState = remember { mutableStateOf<List<Message>>(emptyList()) }.also { it.value = messages.value }
    // The `.also` runs on every recomposition and overwrites the remembered state with the latest
    // collected value, so the initial values here (empty list, false, null, Idle) are replaced
    // within the first composition.
    val contentsState = remember { mutableStateOf(decrypted.value) }.also { it.value = decrypted.value }
    val reactionsState = remember { mutableStateOf(reactions.value) }.also { it.value = reactions.value }
    val unlockedState = remember { mutableStateOf(false) }.also { it.value = unlocked.value }
    val replyState = remember { mutableStateOf<PendingReply?>(null) }.also { it.value = reply.value }
    val sendState = remember { mutableStateOf<ChatState>(ChatState.Idle) }.also { it.value = status.value }
    val searchVisible = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val selectedMessage = remember { mutableStateOf<Message?>(null) }
    // Typed Any? and only passed through to SearchableMessageList below; nothing in this function
    // reads them.
    val pendingSaveName = remember { mutableStateOf<Any?>(null) }
    val pendingSaveBytes = remember { mutableStateOf<Any?>(null) }
    val draft = remember { mutableStateOf("") }
    // Shared by the scroll effect and the list, so the effect scrolls what the list draws.
    val listState = rememberLazyListState()
    // The view model owns the draft: a sent text clears it
    val vmDraft = vm.draft.collectAsState()
    // Keyed on the view model's draft, so the local field is overwritten only when that value
    // changes and typing in between stays local; after a send sets it to "", the field empties.
    LaunchedEffect(vmDraft.value) { draft.value = vmDraft.value }

    // Opening the chat: transport and presence, then the unlock prompt (FIDO lock or biometric)
    LaunchedEffect(vm) {
        // Keyed on vm, so this runs once per view model rather than on each recomposition;
        // presence is published only after ensureTransport returns, since both run in sequence in
        // one coroutine.
        vm.ensureTransport()
        PublishPresenceTask(vm)()
    }
    // Reruns only if the resolved activity changes, and gets the same unlockedState object that
    // the list and the search action read.
    LaunchedEffect(activity) { DismissAfterDelayEffect(activity, vm, unlockedState) }
    // Once unlocked, a changed list scrolls to the newest message
    LaunchedEffect(unlocked.value, messages.value.size) { SearchResultsSyncEffect(listState, unlockedState, messagesState) }
    // With a new view model the old effect is disposed first, so the old one is marked inactive
    // before the new one is marked active.
    DisposableEffect(vm) {
        vm.setChatActive(true)
        onDispose { vm.setChatActive(false) }
    }

    // Attachments: a picked image or file waits in these states for the send dialog below
    val pickedUri = remember { mutableStateOf<Uri?>(null) }
    // Stays FILE until a picker callback sets the type of the picked content.
    val pickedType = remember { mutableStateOf(ContentType.FILE) }
    val pickedLabel = remember { mutableStateOf("") }
    val caption = remember { mutableStateOf("") }
    // Remembered once, so the launcher keeps one callback; the last argument, 0 here and 1 for the
    // file picker, is the only difference between the two callbacks.
    val imagePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        remember { PickAttachmentCallback(pickedUri, pickedType, pickedLabel, 0) },
    )
    val filePicker = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent(),
        remember { PickAttachmentCallback(pickedUri, pickedType, pickedLabel, 1) },
    )

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(contact?.displayName ?: contactId) },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIconLambda.asContent()) },
                actions = {
                    IconButton(
                        // Opening the search asks for the unlock when the chat is still locked.
                        onClick = remember(activity, vm) {
                            // Remembered on activity and vm, so one action object survives
                            // recompositions and is rebuilt only if either changes; the states it
                            // captures are the same remembered objects.
                            ToggleVisibilityAction(activity, vm, searchVisible, unlockedState, searchQuery)
                        },
                        content = ComposableSingletons.searchInChatLambda.asContent(),
                    )
                },
            )
        },
        bottomBar = {
            ReplyContent(
                replyState,
                vm,
                { imagePicker.launch("image/*") },
                { filePicker.launch("*/*") },
                draft.value.isNotEmpty(),
                draft,
                sendState,
                0,
            ).invoke()
        },
    ) { padding ->
        SearchableMessageList(
            listState, contentsState, reactionsState, false, vm, unlockedState, activity, context,
            searchVisible, searchQuery, messagesState, selectedMessage, pendingSaveName, pendingSaveBytes,
        ).invoke(padding)
    }

    // Send the picked attachment, with an optional comment
    pickedUri.value?.let { uri ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { pickedUri.value = null },
            title = { Text(LocalizedText.text("Send ${pickedLabel.value}?", "Pošlji ${pickedLabel.value}?")) },
            text = {
                Column {
                    Text(LocalizedText.text("Optional comment", "Komentar (neobvezno)"))
                    OutlinedTextField(
                        value = caption.value,
                        onValueChange = { caption.value = it },
                        modifier = Modifier.fillMaxWidth(),
                    )
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        // The picked file is cleared first, so a second tap sends nothing; a send
                        // already reading a file makes this one wait for the next pick.
                        pickedUri.value = null
                        val text = caption.value.trim().ifEmpty { null }
                        caption.value = ""
                        if (vm.initialized.compareAndSet(false, true)) {
                            // Launched in the view model's scope, not the composition's, so the
                            // send goes on after the dialog closes or the screen leaves.
                            vm.viewModelScope.launch { vm.sendMedia(pickedType.value, uri, text) }
                        }
                    },
                    content = ComposableSingletons.sendButtonLambda.asRowContent(),
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { pickedUri.value = null },
                    content = ComposableSingletons.cancelButtonLambda.asRowContent(),
                )
            },
        )
    }

    // A dialog or notice the view model raised, until it is dismissed
    val dialog by vm.shownDialog.collectAsState()
    val notice by vm.shownNotice.collectAsState()
    // The raised dialog and the notice are independent, so both can be shown at once, with the
    // notice composed after the dialog.
    dialog?.let { text ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = remember(vm) { DismissAction(vm, 0) },
            confirmButton = (ContentComposable(vm, 1) as (Composer, Int) -> Unit).asComposable(),
            text = { Text(text) },
        )
    }
    // Dismissing outside and tapping OK build the same action kind 3, so both close the notice the
    // same way.
    notice?.let { text ->
        androidx.compose.material3.AlertDialog(
            onDismissRequest = remember(vm) { DismissAction(vm, 3) },
            confirmButton = {
                androidx.compose.material3.TextButton(
                    onClick = remember(vm) { DismissAction(vm, 3) },
                    content = ComposableSingletons.okButtonLambda.asRowContent(),
                )
            },
            text = { Text(text) },
        )
    }

    // A failed send shows its message until it is dismissed
    val failure = status.value.message
    // ChatState's message defaults to null, so only a state that overrides it shows this dialog;
    // dismissing sets Idle, whose message is null.
    if (failure != null) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { vm.pendingStatusMutable.value = ChatState.Idle },
            confirmButton = (ContentComposable(vm, 0) as (Composer, Int) -> Unit).asComposable(),
            title = ComposableSingletons.sendFailedLambda.asContent(),
            text = { Text(failure) },
        )
    }
}

/**
 * Walks the ContextWrapper chain through baseContext; a theme wrapper around the activity returns
 * the activity after one step.
 */
private fun Context.findFragmentActivity(): FragmentActivity? {
    var c: Context? = this
    while (c is ContextWrapper) {
        if (c is FragmentActivity) return c
        c = c.baseContext
    }
    // Reached once a context that is not a wrapper ends the walk without finding a
    // FragmentActivity.
    return null
}
