/*
 * Builds the home screen. It collects the chat-list and invite view models' flows as Compose state
 * and copies each into a remembered MutableState. It passes those holders, with many untyped
 * holders for menus and dialogs, to ChatsScreen, which builds the list content for the Scaffold.
 * After the Scaffold, each dialog is composed only while its holder has a value, and confirming or
 * dismissing clears that holder. inviteDescription gives one line of text for an invite, which the
 * invite dialog and PairingRequestCard share. PairingRequestCard and ConversationScreen draw
 * single rows from the values and callbacks they are given.
 */
@file:JvmName("ChatScreensKt")
@file:JvmMultifileClass

package app.chat.ui

import android.Manifest
import android.graphics.BitmapFactory
import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.chat2.AvatarSetContinuation
import app.chat2.CreateGroupJob
import app.chat2.ChatListViewModel
import app.chat2.InvitesViewModel
import app.chat2.removeInvite
import app.chat2.renameGroup
import app.chat2.deleteGroup
import app.contacts.ui.ActionButtonContent
import app.contacts.ui.ChatsScreen
import app.contacts.ui.ContactsConfirmButton
import app.contacts.ui.ContactsScreenContent
import app.contacts.ui.DelayedRefreshEffect
import app.contacts.ui.DialogContents
import app.contacts.ui.InviteActionHandler
import app.contacts.ui.InviteScreenLambda
import app.contacts.ui.PinActionButtons
import app.contacts.ui.PinIconButtons
import app.contacts.ui.PinToggleButton
import app.contacts.ui.PinToggleLabel
import app.contacts.ui.SelectedItemSync
import app.contacts.ui.StartupPromptTask
import app.contacts.ui.StateSetter
import app.contacts.ui.TopBarScaffold
import app.chat3.NotificationDeepLink
import app.transport.PresenceStatus
import app.update.AppUpdateInfo
import chat.model.ChatGroup
import chat.model.ChatInvite
import chat.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import si.privarex.securechat.SecureChatApp

/**
 * The home screen: the chat list (contacts with their unread counts and presence, groups, the
 * notes-to-self chat pinned on top), the contact and group invites, and the prompts at start.
 * Its six callbacks open a conversation, open a group, and navigate to pairing (add a contact),
 * settings, profile and the manual connect screen; null view models come from the screen's owner.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    openConversation: (String) -> Unit,
    openGroup: (String) -> Unit,
    openPairing: () -> Unit,
    openSettings: () -> Unit,
    openProfile: () -> Unit,
    openManualConnect: () -> Unit,
    listViewModel: ChatListViewModel?,
    invitesModel: InvitesViewModel?,
) {
    // Null view models come from the screen's owner.
    val chatListViewModel = listViewModel ?: viewModel()
    val invitesViewModel = invitesModel ?: viewModel()
    // The context is used twice: to reach the application's call controller and to start the
    // battery-exemption settings screen.
    val context = LocalContext.current
    // Each collectAsState recomposes HomeScreen when its flow emits, so every value below is the
    // latest emission.
    val contacts by chatListViewModel.contacts.collectAsState()
    val unread by chatListViewModel.unreadCounts.collectAsState()
    val hidden by chatListViewModel.hiddenContactIds.collectAsState()
    val pinned by chatListViewModel.pinnedState.collectAsState()
    val invites by invitesViewModel.invites.collectAsState()
    val invitesLoaded by invitesViewModel.invitesLoaded.collectAsState()
    // The pending-invite status ends up in titleState, which ChatsScreen receives.
    val status by invitesViewModel.pendingInviteMutable.collectAsState()
    val ownProfile by chatListViewModel.ownProfile.collectAsState()
    val groups by invitesViewModel.groups.collectAsState()
    val groupUnread by invitesViewModel.groupUnreadCounts.collectAsState()

    // The states the list, its rows and the dialogs share.
    val conversations = remember { mutableStateOf<List<Contact>>(emptyList()) }
    // The holder is remembered, so the same MutableState object lives across recompositions, and
    // its value is overwritten with the latest flow value on every pass. Lambdas that captured the
    // holder earlier still read the current list.
    conversations.value = contacts
    val chatItems = remember { mutableStateOf<List<ChatGroup>>(emptyList()) }
    chatItems.value = groups
    val unreadCounts = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    unreadCounts.value = unread
    val unreadByChat = remember { mutableStateOf<Map<String, Int>>(emptyMap()) }
    unreadByChat.value = groupUnread
    val pinnedKeys = remember { mutableStateOf<Set<String>>(emptySet()) }
    pinnedKeys.value = pinned
    val hiddenIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    hiddenIds.value = hidden
    // The holder is typed List<*>, and the deep-link effect casts it to a list of ChatInvite. The
    // cast is unchecked and passes because of generic erasure.
    val pendingItems = remember { mutableStateOf<List<*>>(emptyList<ChatInvite>()) }
    pendingItems.value = invites
    val titleState = remember { mutableStateOf<String?>(null) }
    titleState.value = status
    // Invites start expanded (true); the deep-link effect receives this holder as well.
    val invitesExpanded = remember { mutableStateOf<Any?>(true) }
    // These holders are typed Any? and are read back by casting at each use, for example
    // renameId.value as String? or deleteTarget.value as Contact?. A dialog below appears as soon
    // as its holder becomes non-null or true.
    val selectedInvite = remember { mutableStateOf<Any?>(null) }
    val inviteMenu = remember { mutableStateOf<Any?>(null) }
    val isSearchActive = remember { mutableStateOf(false) }
    val searchText = remember { mutableStateOf("") }
    val createGroupOpen = remember { mutableStateOf<Any?>(false) }
    // The current time is taken once, when the holder is first remembered, and nothing in this
    // function updates it.
    val now = remember { mutableStateOf<Any?>(System.currentTimeMillis()) }
    val activeContactId = remember { mutableStateOf<Any?>(null) }
    val renameText = remember { mutableStateOf<Any?>(null) }
    val renameId = remember { mutableStateOf<Any?>(null) }
    val avatarTarget = remember { mutableStateOf<Any?>(null) }
    val deleteTarget = remember { mutableStateOf<Any?>(null) }
    val callTab = remember { mutableStateOf<Any?>(0) }
    val userInfoOpen = remember { mutableStateOf<Any?>(false) }
    val groupMenu = remember { mutableStateOf<Any?>(null) }
    val renameGroupTarget = remember { mutableStateOf<Any?>(null) }
    val renameGroupText = remember { mutableStateOf<Any?>("") }
    val deleteGroupTarget = remember { mutableStateOf<Any?>(null) }
    val update = remember { mutableStateOf<Any?>(null) }
    // Typed Boolean? so StartupPromptTask can receive it. Only the value true shows the battery
    // dialog; false and null both hide it.
    val batteryPrompt = remember { mutableStateOf<Boolean?>(false) }
    val identityNotice = remember { mutableStateOf(false) }
    val hiddenChatsOpen = remember { mutableStateOf(false) }

    // The empty result callbacks mean a grant or denial changes nothing here. Each launcher is
    // only handed on: this one to StartupPromptTask, and the next to ChatsScreen.
    val permissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    val callPermissions = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // GetContent gives a null uri when the user cancels. The photo is applied only when there is
    // both a uri and a target id chosen before the picker opened.
    val pickPhoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val target = avatarTarget.value as String?
        if (uri != null && target != null) {
            // The cast to a suspend CoroutineScope block is unchecked. The work runs in the view
            // model's scope, so leaving the screen does not cancel it.
            @Suppress("UNCHECKED_CAST")
            chatListViewModel.viewModelScope.launch(
                block = AvatarSetContinuation(chatListViewModel, target, uri, null) as suspend CoroutineScope.() -> Unit
            )
        }
        // The target is cleared on every result, cancel included, so a later pick can't reuse a
        // stale contact id.
        avatarTarget.value = null
    }
    // The controller is read from the Application, which must be SecureChatApp or the cast throws.
    // It is keyed on context, so it is fetched again only when the context changes.
    val callController = remember(context) { (context.applicationContext as SecureChatApp).callController }

    // An effect keyed on Unit runs once each time HomeScreen enters composition and is cancelled
    // when HomeScreen leaves it.
    LaunchedEffect(Unit) {
        StartupPromptTask(context, permissionLauncher, chatListViewModel, batteryPrompt).run()
    }
    LaunchedEffect(Unit) {
        // The effect's own CoroutineScope is passed in, so the refresh stops when the screen
        // leaves composition.
        DelayedRefreshEffect(chatListViewModel, identityNotice).invoke(this)
    }
    val deepLink = remember { mutableStateOf<NotificationDeepLink?>(null) }
    // The pending deep link is read again on every recomposition, which gives the effect below a
    // changing key.
    deepLink.value = chatListViewModel.deepLinkStore.pending.collectAsState().value
    @Suppress("UNCHECKED_CAST")
    LaunchedEffect(deepLink.value, invites, invitesLoaded) {
        // The holders are cast to their concrete types only here. Erasure lets the casts pass
        // because the stored values are never checked.
        if (invitesLoaded) SelectedItemSync(
            chatListViewModel, deepLink, invitesExpanded as MutableState<Boolean?>,
            pendingItems as MutableState<List<ChatInvite>>, selectedInvite as MutableState<ChatInvite?>,
        ).run()
    }

    // Keyed on the three callbacks, so the top bar lambda is rebuilt only when a navigation
    // callback changes.
    val topBar = remember(openSettings, openProfile, openManualConnect) {
        InviteScreenLambda(openSettings, hiddenChatsOpen, 2, openProfile, openManualConnect)
    }
    // Rebuilt only when openPairing changes; the same holder that opens the new-group dialog goes
    // with it.
    val fab = remember(openPairing) { InviteScreenLambda(openPairing, createGroupOpen, 0) }
    @Suppress("UNCHECKED_CAST")
    val content = ChatsScreen(
        showHeader = false,
        viewModel = invitesViewModel,
        pendingItems = pendingItems,
        // Rows and group menus pass the group; invites pass the group id.
        onItemClick = { item ->
            when (item) {
                is ChatGroup -> openGroup(item.id)
                is String -> openGroup(item)
            }
        },
        counts = pinnedKeys,
        unreadCounts = unreadCounts,
        sessionRepository = chatListViewModel,
        selectedIds = now,
        onSelect = { item -> (item as? Contact)?.let { openConversation(it.id) } },
        launcher = pickPhoto,
        context = context,
        scope = callController,
        pickLauncher = callPermissions,
        unreadByChat = unreadByChat,
        searchQuery = update,
        onRefresh = { update.value = null },
        titleState = titleState,
        subtitle = ownProfile.displayName.ifBlank { LocalizedText.pick("Chats", "Pogovori") },
        conversations = conversations,
        chatItems = chatItems,
        isSearchActive = isSearchActive,
        selectedTab = now,
        unreadOnly = now,
        pinnedIds = now,
        searchText = searchText,
        mutedIds = hiddenIds,
        onLogout = openPairing,
        onNewChat = createGroupOpen,
        loadingState = invitesExpanded,
        errorState = selectedInvite,
        sortOrder = inviteMenu,
        drafts = activeContactId,
        archivedIds = renameText,
        avatarUrls = renameId,
        typingIds = avatarTarget,
        lastMessages = deleteTarget,
        presence = callTab,
        selectionMode = userInfoOpen,
        filterState = groupMenu,
        badgeCounts = renameGroupTarget,
        timestamps = renameGroupText,
        drawContent = deleteGroupTarget,
    )
    // topBar, fab and content are cast to the composable types that the Scaffold slots expect; a
    // value of another type fails at the cast.
    Scaffold(
        topBar = topBar as @Composable () -> Unit,
        floatingActionButton = fab as @Composable () -> Unit,
        content = content as @Composable (androidx.compose.foundation.layout.PaddingValues) -> Unit,
    )

    // Rename a contact: the id and the starting text are set from the row's menu.
    val renamingId = renameId.value as String?
    if (renamingId != null) {
        // Shown while renameId holds an id. The confirm button trims the text and saves only a
        // non-empty result, for example "  Work  " becomes "Work". It closes the dialog in either
        // case by nulling renameId.
        AlertDialog(
            onDismissRequest = { renameId.value = null },
            title = DialogContents.RenameContactTitle as @Composable () -> Unit,
            text = {
                OutlinedTextField(
                    value = (renameText.value as String?).orEmpty(),
                    onValueChange = { renameText.value = it },
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val newName = (renameText.value as String?).orEmpty().trim()
                        if (newName.isNotEmpty()) {
                            // renamingId was captured when the dialog was composed, so the rename
                            // targets the contact chosen from the menu even though renameId is
                            // cleared right after.
                            chatListViewModel.viewModelScope.launch(
                                block = app.chat2.RenameContactTask(chatListViewModel, renamingId, newName)
                            )
                        }
                        renameId.value = null
                    },
                    content = ActionButtonContent.save as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = StateSetter(renameId, 0) as () -> Unit,
                    content = ActionButtonContent.cancelThird as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }

    // Delete a contact after confirmation.
    val deleting = deleteTarget.value as Contact?
    if (deleting != null) {
        // Shown while deleteTarget holds a Contact. The contact's display name is the only body
        // text, and the confirm button is built by PinIconButtons with kind 1.
        AlertDialog(
            onDismissRequest = { deleteTarget.value = null },
            title = DialogContents.DeleteTitle as @Composable () -> Unit,
            text = { Text(deleting.displayName) },
            confirmButton = (PinIconButtons(chatListViewModel, deleteTarget, 1)) as @Composable () -> Unit,
            dismissButton = {
                TextButton(
                    onClick = StateSetter(deleteTarget, 1) as () -> Unit,
                    content = ActionButtonContent.cancelFourth as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }

    // The invite chosen from the list or from a notification.
    val shownInvite = selectedInvite.value as ChatInvite?
    if (shownInvite != null) {
        // Only an invite this user received that is still PENDING can be answered; both dialog
        // buttons get this flag.
        val canAnswer = shownInvite.direction == "RECEIVED" && shownInvite.status == "PENDING"
        // The same PinToggleButton builds both buttons; the last argument, 0 or 1, selects which
        // one it builds.
        AlertDialog(
            onDismissRequest = { selectedInvite.value = null },
            title = { Text(shownInvite.peerName) },
            text = { Text(inviteDescription(shownInvite)) },
            confirmButton = PinToggleButton(canAnswer, invitesViewModel, shownInvite, selectedInvite, 0) as @Composable () -> Unit,
            dismissButton = PinToggleButton(canAnswer, invitesViewModel, shownInvite, selectedInvite, 1) as @Composable () -> Unit,
        )
    }

    // The group invite that waits for an answer.
    val groupInvite = invitesViewModel.groupChatManager.activeGroupFlow.collectAsState().value
    // This dialog follows activeGroupFlow, not a local holder, so it stays open until that flow
    // emits null.
    if (groupInvite != null) {
        // A tap outside the dialog calls declineInvite, so dismissing it declines the invite
        // instead of only hiding it.
        AlertDialog(
            onDismissRequest = { invitesViewModel.declineInvite() },
            title = DialogContents.GroupInviteTitle as @Composable () -> Unit,
            text = { Text(groupInvite.groupTitle.orEmpty()) },
            confirmButton = PinActionButtons(invitesViewModel, 0) as @Composable () -> Unit,
            dismissButton = PinActionButtons(invitesViewModel, 1) as @Composable () -> Unit,
        )
    }

    // Rename or delete a group from its menu.
    val renamingGroup = renameGroupTarget.value as ChatGroup?
    if (renamingGroup != null) {
        // renameGroupText starts as "" and is cast with as String, not as String?; the confirm
        // path trims it and skips blank names just as the contact rename does.
        AlertDialog(
            onDismissRequest = { renameGroupTarget.value = null },
            title = DialogContents.RenameGroupTitle as @Composable () -> Unit,
            text = {
                OutlinedTextField(
                    value = renameGroupText.value as String,
                    onValueChange = { renameGroupText.value = it },
                    label = DialogContents.GroupNameLabel as @Composable () -> Unit,
                    singleLine = true,
                )
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        val newName = (renameGroupText.value as String).trim()
                        if (newName.isNotEmpty()) {
                            // Launched in the invite view model's scope, so the rename keeps
                            // running after the dialog closes on the next line.
                            invitesViewModel.viewModelScope.launch { invitesViewModel.renameGroup(renamingGroup.id, newName) }
                        }
                        renameGroupTarget.value = null
                    },
                    content = ActionButtonContent.saveSecond as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = StateSetter(renameGroupTarget, 2) as () -> Unit,
                    content = ActionButtonContent.cancelSecond as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }
    // Shown while deleteGroupTarget holds a ChatGroup. The group title is shown as the body text.
    val deletingGroup = deleteGroupTarget.value as ChatGroup?
    if (deletingGroup != null) {
        // Confirming starts deleteGroup in the view model's scope and closes the dialog at once,
        // without waiting for the delete to finish.
        AlertDialog(
            onDismissRequest = { deleteGroupTarget.value = null },
            title = DialogContents.DeleteGroupTitle as @Composable () -> Unit,
            text = { Text(deletingGroup.title) },
            confirmButton = {
                TextButton(
                    onClick = {
                        invitesViewModel.viewModelScope.launch { invitesViewModel.deleteGroup(deletingGroup.id) }
                        deleteGroupTarget.value = null
                    },
                    content = ActionButtonContent.deleteSecond as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = StateSetter(deleteGroupTarget, 3) as () -> Unit,
                    content = ActionButtonContent.cancelFirst as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }

    // Hidden chats: the contacts that stay off the list.
    if (hiddenChatsOpen.value) {
        // Remembered inside the if, so the holder exists only while the dialog is open. It is
        // refilled with the full contact list on each recomposition.
        val allContacts = remember { mutableStateOf<List<Contact>>(emptyList()) }
        allContacts.value = contacts
        // The body and the confirm button share the same two holders, allContacts and hiddenIds.
        AlertDialog(
            onDismissRequest = { hiddenChatsOpen.value = false },
            title = DialogContents.HiddenChatsTitle as @Composable () -> Unit,
            text = { ContactsScreenContent(chatListViewModel, allContacts, hiddenIds) },
            confirmButton = { ContactsConfirmButton(chatListViewModel, allContacts, hiddenIds) },
            dismissButton = {
                TextButton(
                    onClick = StateSetter(hiddenChatsOpen, 14) as () -> Unit,
                    content = ActionButtonContent.done as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }

    // The battery prompt, once per app version.
    if (batteryPrompt.value == true) {
        // The cast turns the Boolean? holder into a Boolean holder for PinIconButtons; erasure
        // lets it pass.
        @Suppress("UNCHECKED_CAST")
        val dismissed = batteryPrompt as MutableState<Boolean>
        // Dismissing by tapping outside only hides the dialog for now; the confirm button also
        // calls dismissBatteryPrompt on the view model first.
        AlertDialog(
            onDismissRequest = { dismissed.value = false },
            title = DialogContents.ResourceTextScreen as @Composable () -> Unit,
            text = DialogContents.BatteryNotice as @Composable () -> Unit,
            confirmButton = {
                // As UiActionHandler kind 3: dismissed first, then the system's exemption request.
                TextButton(onClick = {
                    chatListViewModel.dismissBatteryPrompt()
                    dismissed.value = false
                    try {
                        // Opens the system request to ignore battery optimizations for this
                        // package, using the data URI "package:" plus packageName. Any failure,
                        // such as no activity for that action, is swallowed, and the prompt is
                        // already dismissed by then.
                        context.startActivity(
                            android.content.Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                                .setData(android.net.Uri.parse("package:" + context.packageName))
                        )
                    } catch (_: Exception) {
                    }
                }) { Text("OK") }
            },
            dismissButton = PinIconButtons(chatListViewModel, dismissed, 0) as @Composable () -> Unit,
        )
    }

    // A new group: its name and, optionally, one contact to invite.
    if (createGroupOpen.value == true) {
        // The name and the invitee are remembered inside the if, so reopening the dialog starts
        // again with an empty name and no invitee.
        val groupName = remember { mutableStateOf("") }
        val invitee = remember { mutableStateOf<String?>(null) }
        AlertDialog(
            onDismissRequest = { createGroupOpen.value = false },
            title = DialogContents.NewGroupTitle as @Composable () -> Unit,
            text = {
                Column {
                    OutlinedTextField(
                        value = groupName.value,
                        onValueChange = { groupName.value = it },
                        label = DialogContents.GroupNameTitle as @Composable () -> Unit,
                        singleLine = true,
                    )
                    // The notes-to-self contact, id "notes-local", is never offered as an invitee.
                    contacts.filter { it.id != "notes-local" }.forEach { contact ->
                        Row(
                            Modifier.fillMaxWidth().clickable {
                                // The invitee is stored as the contact's transportId, not its id.
                                // Tapping the selected row again clears the choice, so at most one
                                // contact is picked.
                                invitee.value = if (invitee.value == contact.transportId) null else contact.transportId
                            },
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The radio button has no click handler of its own; the whole row
                            // handles taps.
                            RadioButton(invitee.value == contact.transportId, null)
                            Text(contact.displayName)
                        }
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        // A blank name falls back to "Group".
                        val name = groupName.value.takeUnless { it.isBlank() } ?: "Group"
                        val inviteeId = invitee.value
                        invitesViewModel.viewModelScope.launch { CreateGroupJob(invitesViewModel, name, inviteeId)() }
                        createGroupOpen.value = false
                    },
                    content = ActionButtonContent.create as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { createGroupOpen.value = false },
                    content = ActionButtonContent.cancelFirst as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }

    // The user info of the contact whose menu chose it.
    if (userInfoOpen.value == true) {
        // Finds the contact whose id matches activeContactId. With no match, including a null id,
        // shown is null and the three lines below come out empty.
        val shown = contacts.firstOrNull { it.id == activeContactId.value }
        AlertDialog(
            onDismissRequest = { userInfoOpen.value = false },
            title = DialogContents.UserInfoTitle as @Composable () -> Unit,
            text = {
                Column {
                    // Name, transport id and safety number are each shown as empty text when
                    // missing.
                    Text(shown?.displayName.orEmpty())
                    Text(shown?.transportId.orEmpty())
                    Text(shown?.safetyNumber.orEmpty())
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        userInfoOpen.value = false
                        activeContactId.value = null
                    },
                    content = ActionButtonContent.close as @Composable androidx.compose.foundation.layout.RowScope.() -> Unit,
                )
            },
        )
    }

    // The identity notice on devices without a hardware key.
    if (identityNotice.value) {
        // Shown while identityNotice is true, a value DelayedRefreshEffect receives at start. The
        // only button comes from PinIconButtons with kind 2.
        AlertDialog(
            onDismissRequest = { identityNotice.value = false },
            title = DialogContents.DeviceSecurityTitle as @Composable () -> Unit,
            text = DialogContents.HardwareKeyNotice as @Composable () -> Unit,
            confirmButton = PinIconButtons(chatListViewModel, identityNotice, 2) as @Composable () -> Unit,
        )
    }
}

/** One line on an invite: what it is and where it stands. */
fun inviteDescription(invite: ChatInvite): String {
    // Only kind "GROUP" counts as a group invite; any other kind is described as a contact invite.
    // A group title, when present, is appended after a colon.
    val what = if (invite.kind == "GROUP") {
        LocalizedText.pick("Group invite", "Povabilo v skupino") + invite.groupTitle?.let { ": $it" }.orEmpty()
    } else {
        LocalizedText.pick("Contact invite", "Povabilo stika")
    }
    // Status is checked before direction, so a finished invite shows its status whichever way it
    // went.
    val state = when {
        // Any status other than PENDING is shown as its own text in lowercase, with no
        // translation.
        invite.status != "PENDING" -> invite.status.lowercase()
        invite.direction == "RECEIVED" -> LocalizedText.pick("waiting for you", "čaka nate")
        else -> LocalizedText.pick("sent, waiting", "poslano, čaka")
    }
    // For example, a received PENDING group invite titled Team gives "Group invite: Team · waiting
    // for you" when pick returns the English text.
    return "$what · $state"
}

/**
 * One invite on the home list: a tap opens it, and its menu answers (received and pending),
 * opens the group (group invites) or removes it.
 */
@Composable
fun PairingRequestCard(
    invite: ChatInvite,
    menuOpen: Boolean,
    onOpenMenu: () -> Unit,
    onDismissMenu: () -> Unit,
    onAccept: () -> Unit,
    onDecline: () -> Unit,
    onOpenGroup: () -> Unit,
    onRemove: () -> Unit,
    onOpen: () -> Unit,
) {
    // A tap anywhere on the card opens the invite; the menu lives in the trailing slot.
    Card(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp).clickable(onClick = onOpen)) {
        // The headline falls back to the peer's user id when the peer name is blank.
        ListItem(
            headlineContent = { Text(invite.peerName.ifBlank { invite.peerUserId }) },
            supportingContent = { Text(inviteDescription(invite)) },
            leadingContent = {
                Icon(if (invite.kind == "GROUP") Icons.Filled.Group else Icons.Filled.Person, null)
            },
            trailingContent = {
                val menu = remember(invite, menuOpen) {
                    // Remembered with invite and menuOpen as keys. A new callback alone does not
                    // rebuild it, so the lambda keeps the callbacks from the composition that last
                    // built it.
                    TopBarScaffold(onOpenMenu, menuOpen, onDismissMenu, invite, onAccept, onDecline, onOpenGroup, onRemove)
                }
                (menu as @Composable () -> Unit)()
            },
        )
    }
}

/**
 * One contact on the home list: a tap opens the chat, a long press or the menu button opens its
 * menu (pin, rename, change photo, delete, calls, user info). The notes-to-self chat has no
 * calls and cannot be deleted.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ConversationScreen(
    contact: Contact,
    unread: Int,
    presence: PresenceStatus,
    profileName: String,
    lastSyncTime: Any?,
    isPinned: Boolean,
    isNotesChat: Boolean,
    isActive: Boolean,
    onClick: () -> Unit,
    onLongClick: () -> Unit,
    onMenuClick: () -> Unit,
    onTogglePin: () -> Unit,
    onRename: () -> Unit,
    onPickImage: () -> Unit,
    onDelete: () -> Unit,
    onVoiceCall: () -> Unit,
    onVideoCall: () -> Unit,
    onEdit: () -> Unit,
) {
    // A tap on the row runs onMenuClick, and a long press runs onClick.
    ListItem(
        modifier = Modifier.combinedClickable(onClick = onMenuClick, onLongClick = onClick),
        headlineContent = {
            Text(
                profileName.ifBlank { contact.displayName },
                fontWeight = if (unread > 0) FontWeight.Bold else FontWeight.Normal,
            )
        },
        supportingContent = {
            val line = when {
                // The notes chat is checked first, so it never shows presence. ONLINE and AWAY
                // have their own text, and every other status reads as offline.
                isNotesChat -> LocalizedText.pick("Notes to self", "Zapiski zase")
                presence == PresenceStatus.ONLINE -> LocalizedText.pick("Online", "Povezan")
                presence == PresenceStatus.AWAY -> LocalizedText.pick("Away", "Odsoten")
                else -> LocalizedText.pick("Offline", "Nepovezan")
            }
            Text(line, color = MaterialTheme.colorScheme.onSurfaceVariant)
        },
        leadingContent = {
            Box {
                // Every contact gets the same generic person icon, clipped to a 40 dp circle.
                Icon(Icons.Filled.Person, null, Modifier.size(40.dp).clip(CircleShape))
                if (presence == PresenceStatus.ONLINE) {
                    // The green dot appears only for ONLINE; AWAY shows no dot.
                    Badge(Modifier.align(Alignment.BottomEnd), containerColor = Color(0xFF2E7D32))
                }
            }
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The pin icon shows only for pinned contacts and is described as "Pinned" for
                // accessibility.
                if (isPinned) {
                    Icon(Icons.Filled.PushPin, LocalizedText.pick("Pinned", "Pripeto"), Modifier.size(16.dp))
                }
                // The badge appears only for a positive count, so zero shows nothing.
                if (unread > 0) {
                    Badge { Text(unread.toString()) }
                }
                Box {
                    // The menu button runs onClick.
                    IconButton(onClick, content = DialogContents.ContactMenuIconScreen as @Composable () -> Unit)
                    // The menu is open while isActive is true, and a dismiss request runs
                    // onLongClick.
                    DropdownMenu(isActive, onLongClick) {
                        // Choosing this item runs onMenuClick, the same callback as a tap on the
                        // row.
                        DropdownMenuItem(DialogContents.OpenChatTitle as @Composable () -> Unit, onMenuClick)
                        // PinToggleLabel gets isPinned, so the label can follow the contact's
                        // current pin state.
                        DropdownMenuItem(PinToggleLabel(isPinned) as @Composable () -> Unit, onTogglePin)
                        DropdownMenuItem(DialogContents.RenameTitleAlt as @Composable () -> Unit, onRename)
                        DropdownMenuItem(DialogContents.ChangePhotoTitle as @Composable () -> Unit, onPickImage)
                        // Four items are left out for the notes chat: both calls, user info and
                        // delete.
                        if (!isNotesChat) {
                            DropdownMenuItem(DialogContents.AudioCallTitle as @Composable () -> Unit, onVoiceCall)
                            DropdownMenuItem({ Text(LocalizedText.pick("Video call", "Video klic")) }, onVideoCall)
                            // User info runs onEdit.
                            DropdownMenuItem(DialogContents.UserInfoTitle as @Composable () -> Unit, onEdit)
                            DropdownMenuItem(DialogContents.DeleteTitle as @Composable () -> Unit, onDelete)
                        }
                    }
                }
            }
        },
    )
}

