package app.chat2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.UserProfileStore
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.contacts.InviteRepository
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.transport.ContactInviteManager
import app.transport.GroupManager
import app.transport.PeerTransport
import chat.model.ChatGroup
import chat.model.ChatInvite
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The invites and groups of the home screen: the stored contact and group invites, their answers
 * (contact invites go to [ContactInviteManager], group invites to the group manager), the groups'
 * create, rename and delete, and one status line that reports the outcome of each action.
 */
class InvitesViewModel internal constructor(
    groupRepository: GroupRepository,
    groupManager: GroupManager,
    val inviteRepository: InviteRepository,
    val contactRepository: ContactRepository,
    private val profileStore: UserProfileStore,
    private val lockManager: MessageLockManager,
    peerTransport: PeerTransport,
    val contactInviteManager: ContactInviteManager,
) : ViewModel() {
    val groupRepo = groupRepository
    val groupChatManager = groupManager
    val transportManager = peerTransport

    /** The status line shown on the home screen; null when there is nothing to report. */
    val pendingInviteMutable = MutableStateFlow<String?>(null)

    /** True once [invites] holds what is stored (a deep link to an invite waits for it). */
    val invitesLoaded = MutableStateFlow(false)

    /** Every stored invite, newest first; the list splits them by direction and status. */
    val invites: StateFlow<List<ChatInvite>> = inviteRepository.dao.observeAll()
        .onEach { invitesLoaded.value = true }.stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())

    /** The groups of the home list, and their unread incoming messages by group id. */
    val groups: StateFlow<List<ChatGroup>> =
        groupRepo.observeGroups().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val groupUnreadCounts: StateFlow<Map<String, Int>> =
        groupRepo.groupDao.observeUnreadCounts()
            .map { rows -> rows.associate { it.id to it.count } }
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    init {
        @Suppress("UNCHECKED_CAST")
        viewModelScope.launch(Dispatchers.IO, block = WarmTransportLambda(this, null) as suspend CoroutineScope.() -> Unit)
    }

    /**
     * The local user id, "user-" and the first 12 characters of the identity fingerprint; the
     * identity key is created on first use and the id is stored in the profile. Blank when the
     * key has no fingerprint.
     */
    fun ensureUserIdentity(): String {
        if (!lockManager.hasIdentityKey()) {
            lockManager.ensureIdentityKeys()
        }
        val fp = lockManager.getIdentityFingerprint().getOrNull() ?: return ""
        val userId = "user-${fp.replace(" ", "").take(12).lowercase()}"
        profileStore.setUserId(userId)
        return userId
    }

    /** Kind "PAIR" goes to the contact manager (it stores the contact); a group invite joins. */
    suspend fun acceptInvite(inviteId: String) {
        val identity = ensureUserIdentity()
        val invite = inviteRepository.getInvite(inviteId) ?: return
        if (invite.kind == "PAIR") {
            contactInviteManager.acceptInvite(inviteId)
                .onSuccess { pendingInviteMutable.value = "Contact invite accepted" }
                .onFailure { exception ->
                    pendingInviteMutable.value = exception.message ?: "Accept failed"
                    AppLogger.instance.error("accept pair", emptyArray(), exception)
                }
        } else {
            groupChatManager.acceptInvite(invite, identity)
                .onSuccess { pendingInviteMutable.value = "Joined ${invite.groupTitle}" }
                .onFailure { exception ->
                    pendingInviteMutable.value = exception.message ?: "Join failed"
                    AppLogger.instance.error("accept group", emptyArray(), exception)
                }
        }
    }

    suspend fun declineInvite(inviteId: String) = DeclineInviteJob2(this, inviteId)()

    /** Declines the group invite that waits for an answer. */
    fun declineInvite() {
        val invite = groupChatManager.activeGroupFlow.value ?: return
        viewModelScope.launch { declineInvite(invite.id) }
    }

    /** A sent invite is withdrawn by removing it. */
    fun cancelInvite(inviteId: String) {
        viewModelScope.launch { removeInvite(inviteId) }
    }
}
