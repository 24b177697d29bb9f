package app.chat.ui2

import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.fragment.app.FragmentActivity
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.viewModelScope
import app.chat2.ChatState
import app.chat2.ChatViewModel
import app.chat2.PendingReply
import app.chat2.PublishPresenceTask
import app.chat2.ensureTransport
import app.chat2.sendMedia
import app.chat2.unlockChat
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
    val vm = viewModel ?: hiltViewModel<ChatViewModel>()
    val context = LocalContext.current
    val activity = remember(context) { context.findFragmentActivity() }

    val contact by vm.contactState.collectAsState()
    val messages = vm.messages.collectAsState()
    val decrypted = vm.decrypted.collectAsState()
    val reactions = vm.reactions.collectAsState()
    val unlocked = vm.isSending.collectAsState()
    val status = vm.state.collectAsState()
    val reply = vm.pendingAction.collectAsState()

    // The list pieces read these as states of their own
    val messagesState = remember { mutableStateOf<List<Message>>(emptyList()) }.also { it.value = messages.value }
    val contentsState = remember { mutableStateOf(decrypted.value) }.also { it.value = decrypted.value }
    val reactionsState = remember { mutableStateOf(reactions.value) }.also { it.value = reactions.value }
    val unlockedState = remember { mutableStateOf(false) }.also { it.value = unlocked.value }
    val replyState = remember { mutableStateOf<PendingReply?>(null) }.also { it.value = reply.value }
    val sendState = remember { mutableStateOf<ChatState>(ChatState.Idle) }.also { it.value = status.value }
    val searchVisible = remember { mutableStateOf(false) }
    val searchQuery = remember { mutableStateOf("") }
    val selectedMessage = remember { mutableStateOf<Message?>(null) }
    val pendingSaveName = remember { mutableStateOf<Any?>(null) }
    val pendingSaveBytes = remember { mutableStateOf<Any?>(null) }
    val draft = remember { mutableStateOf("") }
    val listState = rememberLazyListState()

    // Opening the chat: transport, presence, and the unlock prompt (FIDO lock or biometric)
    LaunchedEffect(vm) {
        vm.ensureTransport()
        PublishPresenceTask(vm)()
        if (activity != null) vm.unlockChat(activity)
    }
    DisposableEffect(vm) {
        vm.setChatActive(true)
        onDispose { vm.setChatActive(false) }
    }

    // Attachments: an image or any file, read and sent by sendMedia
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null && vm.initialized.compareAndSet(false, true)) {
            vm.viewModelScope.launch { vm.sendMedia(ContentType.IMAGE, uri, null) }
        }
    }
    val filePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null && vm.initialized.compareAndSet(false, true)) {
            vm.viewModelScope.launch { vm.sendMedia(ContentType.FILE, uri, null) }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(contact?.displayName ?: contactId) },
                navigationIcon = { IconButton(onClick = onBack, content = ComposableSingletons.backIconLambda.asContent()) },
                actions = {
                    IconButton(
                        onClick = {
                            searchVisible.value = !searchVisible.value
                            if (!searchVisible.value) searchQuery.value = ""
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

    // A failed send shows its message until it is dismissed
    val failure = status.value.message
    if (failure != null) {
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { vm.pendingStatusMutable.value = ChatState.Idle },
            confirmButton = {
                androidx.compose.material3.TextButton(
                    onClick = { vm.pendingStatusMutable.value = ChatState.Idle },
                    content = ComposableSingletons.okButtonLambda.asRowContent(),
                )
            },
            title = ComposableSingletons.sendFailedLambda.asContent(),
            text = { Text(failure) },
        )
    }
}

private fun Context.findFragmentActivity(): FragmentActivity? {
    var c: Context? = this
    while (c is ContextWrapper) {
        if (c is FragmentActivity) return c
        c = c.baseContext
    }
    return null
}
