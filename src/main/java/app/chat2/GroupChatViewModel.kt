package app.chat2

import android.content.Context
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.MediaFileCache
import app.chat.UserProfileStore
import app.chat.group.ActionWrapper
import app.chat3.ActiveChatTracker
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.data.keys.MessageLockManager
import app.signal.SignalClient
import app.transport.GroupManager
import app.transport.PeerTransport
import chat.model.ChatGroup
import chat.model.Contact
import chat.model.GroupMember
import chat.model.GroupMessage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The group chat of route `group/{groupId}`: the group, its members and messages from the
 * database, the members' keys and names, the unlock that shows the stored plaintexts, and the
 * group actions (send, picture, rename, invite, remove, leave, key offers), each a job of this
 * package; the outcome of each is reported in [draft].
 */
class GroupChatViewModel(
    context: Context,
    savedStateHandle: SavedStateHandle,
    val groupRepository: GroupRepository,
    val contactRepository: ContactRepository,
    val groupManager: GroupManager,
    peerTransport: PeerTransport,
    signal: SignalClient,
    val profileStore: UserProfileStore,
    lockManager: MessageLockManager,
    private val activeChatTracker: ActiveChatTracker,
) : ViewModel() {
    // The names the group jobs read these under.
    val appContext: Context = context.applicationContext ?: context
    val groupChatManager = groupManager
    val transportManager = peerTransport
    val signalingClient = signal
    val fidoKeyManager = lockManager

    val groupId: String = savedStateHandle.get<String>("groupId").orEmpty()

    /** The group; null until loaded or after it is gone. */
    val mutableReplyTo = MutableStateFlow<ChatGroup?>(null)
    val replyTo: StateFlow<ChatGroup?> = mutableReplyTo.asStateFlow()
    val groupFlow get() = mutableReplyTo
    val groupStatus get() = mutableReplyTo

    val members: StateFlow<List<GroupMember>> =
        groupRepository.groupDao.observeMembers(groupId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val messages: StateFlow<List<GroupMessage>> =
        groupRepository.groupDao.observeMessages(groupId).stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val contacts: StateFlow<List<Contact>> =
        contactRepository.observeContacts().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** Member user id to its public key (null while the key exchange is pending). */
    val memberKeys = MutableStateFlow<Map<String, ByteArray?>>(emptyMap())
    val memberNames = MutableStateFlow<Map<String, String>>(emptyMap())
    val mutableNameCache get() = memberNames

    /** The status line. */
    val mutableDraft = MutableStateFlow<String?>(null)
    val draft: StateFlow<String?> = mutableDraft.asStateFlow()

    /** True once the user unlocked the group; the plaintexts load only then. */
    val mutableSending = MutableStateFlow(false)
    val sending: StateFlow<Boolean> = mutableSending.asStateFlow()
    val mutableLoading = MutableStateFlow(false)
    val loading: StateFlow<Boolean> = mutableLoading.asStateFlow()
    val mutableError = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = mutableError.asStateFlow()
    val mutableAttachments = MutableStateFlow<Map<String, MessageContent>>(emptyMap())
    val attachments get() = mutableAttachments
    val typingState = MutableStateFlow(false)
    val postSendFlag = MutableStateFlow(false)

    init {
        activeChatTracker.setActiveContact(groupId)
        viewModelScope.launch { ChatGroupsQuery(this@GroupChatViewModel).run(this) }
        viewModelScope.launch { ContactObserverCoroutine(this@GroupChatViewModel).run(this) }
        viewModelScope.launch { CacheRefreshStep(this@GroupChatViewModel).run() }
        viewModelScope.launch { CacheSyncStep(this@GroupChatViewModel).run() }
        viewModelScope.launch { groupManager.events.collect(ChatSyncCollector(this@GroupChatViewModel, 2)) }
        viewModelScope.launch {
            val me = resolveSenderId()
            if (me.isNotBlank() && groupId.isNotBlank()) groupManager.refreshGroupSession(groupId, me)
        }
    }

    /** The local user id, "user-" and the first 12 characters of the identity fingerprint. */
    fun resolveSenderId(): String {
        val stored = profileStore.profileFlow.value.userId
        if (stored.isNotBlank()) return stored
        val fp = fidoKeyManager.getIdentityFingerprint().getOrNull() ?: return ""
        val userId = "user-${fp.replace(" ", "").take(12).lowercase()}"
        profileStore.setUserId(userId)
        return userId
    }

    fun toMessageContent(msg: GroupMessage): MessageContent? = decryptMessage(msg)

    fun unlock(activity: FragmentActivity) { viewModelScope.launch { GroupUnlockCoroutine(this@GroupChatViewModel, activity)() } }
    fun sendMessage(text: String) { if (text.isNotBlank()) viewModelScope.launch { SendTextJob(this@GroupChatViewModel, text)() } }
    /** [caption] goes in the image's header; none and a blank one are the same. */
    fun sendAttachment(uri: Uri, compressed: Boolean, caption: String?) {
        viewModelScope.launch { SendMediaJob(this@GroupChatViewModel, uri, compressed, caption ?: "")() }
    }
    fun updateGroupImage(uri: Uri) { viewModelScope.launch { GroupAvatarJob(this@GroupChatViewModel, uri)() } }
    fun renameGroup(title: String) { viewModelScope.launch { RenameGroupAction(this@GroupChatViewModel, title)() } }
    fun removeGroupMembers(members: Collection<String>) { viewModelScope.launch { RemoveMembersAction(this@GroupChatViewModel, members)() } }
    fun leaveGroup(onLeft: ActionWrapper) { viewModelScope.launch { LeaveGroupAction(this@GroupChatViewModel, onLeft).run() } }
    fun acceptKeyOffer(from: String) { viewModelScope.launch { acceptKey(from) } }
    fun rejectKeyOffer(from: String) { viewModelScope.launch { RejectGroupKey(this@GroupChatViewModel, from)() } }
    suspend fun acceptGroupKey(from: String) = acceptKey(from)
    suspend fun rejectGroupKey(from: String) = RejectGroupKey(this, from)()
    fun markRead() { viewModelScope.launch { MarkGroupReadJob(this@GroupChatViewModel).run() } }

    override fun onCleared() {
        activeChatTracker.setActiveContact(null)
    }

    companion object {
        /**
         * The stored plaintext of [msg] as text, image or file (2-byte name length, name, bytes);
         * null when none is stored.
         */
        fun decryptMessage(msg: GroupMessage): MessageContent? {
            val bytes = MediaFileCache.loadMedia(msg.localPlaintext) ?: return null
            return when (msg.contentType) {
                "IMAGE", "VIDEO" -> ImageContent(bytes, null, null)
                "FILE" -> {
                    if (bytes.size < 2) return null
                    val n = ((bytes[0].toInt() and 0xFF) shl 8) or (bytes[1].toInt() and 0xFF)
                    if (bytes.size < 2 + n) return null
                    File(bytes.copyOfRange(2 + n, bytes.size), String(bytes, 2, n, Charsets.UTF_8))
                }
                else -> TextContent(String(bytes, Charsets.UTF_8))
            }
        }
    }
}
