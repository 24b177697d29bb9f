/*
 * Builds the chat list's state from the contact, message, presence, profile, photo, hidden and
 * pinned stores, and turns the flows it needs into StateFlows that start eagerly in
 * viewModelScope. Construction launches ResetDataTask for startup work, and deletion is handed to
 * DeleteContactTask. contactPresence merges three presence sources of the tracker into one status
 * per contact. The hidden and pinned setters write through to their stores, so the list reacts
 * through the flows it already exposes.
 */
package app.chat2

import android.content.Context
import android.os.Build
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.ContactRepository
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.chat.HiddenContacts
import app.chat.PinnedChatsStore
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import app.chat3.DeepLinkStore
import app.chat3.NotificationHelper
import app.transport.PeerPresenceTracker
import app.transport.PeerTransport
import app.transport.PresenceStatus
import app.transport.TransportPrefs
import app.update.UpdateChecker
import chat.model.Contact
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ChatListViewModel internal constructor(
    val appContext: Context,
    val contactRepository: ContactRepository,
    val messageRepository: app.contacts.MessageRepository,
    val transportPreference: TransportPrefs,
    val transportManager: PeerTransport,
    val fidoKeyManager: MessageLockManager,
    val notificationHelper: NotificationHelper,
    private val peerPresenceTracker: PeerPresenceTracker,
    val avatarStore: ContactPhotoStore,
    turnCredentialRepository: LicenseManager,
    profileStore: UserProfileStore,
    val deepLinkStore: DeepLinkStore,
    val appUpdateRepository: UpdateChecker,
    private val hiddenContactsStore: HiddenContacts,
    internal val pinnedChatsStore: PinnedChatsStore,
) : ViewModel() {

    /**
     * From Android S on, the notice is skipped when there is no identity key or when the keystore
     * holds the identity certificate. A keystore exception falls through to the preference check.
     * Below S, only the preference decides.
     */
    fun needsIdentityNotice(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (fidoKeyManager.identityKey() == null) {
                return false
            }
            try {
                if (fidoKeyManager.keyStore.getCertificate("privarex_securechat_identity") != null) {
                    return false
                }
            } catch (_: Exception) {
            }
        }
        // Stays true until something stores "acked" as true in the "identity_notice" preferences.
        return !fidoKeyManager.context
            .getSharedPreferences("identity_notice", Context.MODE_PRIVATE)
            .getBoolean("acked", false)
    }

    fun savePromptVersion() {
        // The long version code is cut to Int. Any failure, such as a missing package, stores 0
        // instead.
        val versionCode: Int = try {
            @Suppress("DEPRECATION")
            appContext.packageManager.getPackageInfo(appContext.packageName, 0).longVersionCode.toInt()
        } catch (_: Exception) { 0 }
        transportPreference.prefs.edit().putInt("battery_prompt_version", versionCode).apply()
    }

    val hiddenContactIds = hiddenContactsStore.hiddenIds
    val pinnedState = pinnedChatsStore.pinnedFlow
    /**
     * Seeded with the store's current value, so readers see the profile before the first emission.
     * Eagerly keeps collecting for the whole life of viewModelScope.
     */
    val ownProfile = profileStore.profileFlow.stateIn(viewModelScope, SharingStarted.Eagerly, profileStore.profileFlow.value)
    val avatarUpdates = avatarStore.photoUpdates
    val presenceUpdates = peerPresenceTracker.presenceFlow
    /**
     * Reads as an empty list until the repository emits for the first time.
     */
    val contacts = contactRepository.observeContacts().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val onboardingStateStore = OnboardingStateStore(appContext)

    /**
     * Kotlin initialises properties in declaration order, so unreadCounts, dataChannelEnabled and
     * currentTurnHost below are set only after this block has run.
     */
    init {
        // The startup work of the list: the notes-to-self contact, pinned, then the onboarding flag.
        viewModelScope.launch { ResetDataTask(this@ChatListViewModel)() }
    }

    val unreadCounts: StateFlow<Map<String, Int>> =
        messageRepository.observeUnreadCounts()
            .stateIn(viewModelScope, SharingStarted.Eagerly, emptyMap())

    val dataChannelEnabled = transportPreference.dataChannelEnabledState
    val currentTurnHost = turnCredentialRepository.turnHost

    /**
     * Gives ONLINE as soon as any source reports it for any candidate id. Otherwise AWAY if any
     * source reported it, else OFFLINE.
     */
    fun contactPresence(contact: Contact): PresenceStatus {
        val tracker = peerPresenceTracker
        val ids = arrayOf(contact.transportId, contact.id)
        // A tracker without network makes every contact OFFLINE, whatever statuses are cached.
        if (!(tracker.networkAvailable && tracker.hasInternet())) {
            return PresenceStatus.OFFLINE
        }
        // Blank and duplicate ids are dropped. A transportId of " u1 " and an id of "u1" give the
        // single candidate "u1", and two blank ids give OFFLINE.
        val candidates = ids.map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        if (candidates.isEmpty()) {
            return PresenceStatus.OFFLINE
        }
        // ONLINE wins immediately, otherwise AWAY beats OFFLINE
        var best = PresenceStatus.OFFLINE
        for (id in candidates) {
            // The exact-id map is checked first, and resolveStatus is only asked when the map has
            // no entry.
            val status = tracker.presenceFlow.value[id] ?: tracker.resolveStatus(id)
            if (status == PresenceStatus.ONLINE) return PresenceStatus.ONLINE
            if (status == PresenceStatus.AWAY) best = PresenceStatus.AWAY
        }
        // Connected peers and reported statuses are matched with isSamePeer rather than plain
        // equality.
        for (peerId in tracker.webRtc.getOpenPeers()) {
            if (candidates.none { PeerPresenceTracker.isSamePeer(it, peerId) }) continue
            val status = tracker.resolveStatus(peerId)
            if (status == PresenceStatus.ONLINE) return PresenceStatus.ONLINE
            if (status == PresenceStatus.AWAY) best = PresenceStatus.AWAY
        }
        // The tracker's cached statuses are the last source, matched the same way as the open
        // peers.
        for ((key, value) in tracker.statuses) {
            if (candidates.none { PeerPresenceTracker.isSamePeer(it, key) }) continue
            if (value == PresenceStatus.ONLINE) return PresenceStatus.ONLINE
            if (value == PresenceStatus.AWAY) best = PresenceStatus.AWAY
        }
        return best
    }

    /**
     * Works on a copy of the current set. If the set is unchanged, for example when adding an id
     * that is already hidden, the StateFlow sees an equal value and does not emit.
     */
    fun setContactHidden(contactId: String, hidden: Boolean) {
        val hiddenFlow = hiddenContactsStore.hiddenIdsMutable
        val ids = hiddenFlow.value.toMutableSet()
        if (hidden) {
            ids.add(contactId)
        } else {
            ids.remove(contactId)
        }
        // The set is saved under "hidden_ids" before the flow is updated, so collectors never see
        // a state that has not been persisted.
        hiddenContactsStore.prefs.edit().putStringSet("hidden_ids", ids).apply()
        hiddenFlow.value = ids
    }

    /** Cancels the contact's notifications and deletes its messages and the contact. */
    suspend fun deleteContact(contactId: String) = DeleteContactTask(this, contactId)()

    /** The battery prompt shows once per app version: dismissing it stores this version. */
    fun dismissBatteryPrompt() = savePromptVersion()

    /**
     * Pinned chats are keyed by the contact id with a "c:" prefix, so contact 42 is stored as
     * "c:42".
     */
    fun setPinned(contact: Contact, pinned: Boolean) = pinnedChatsStore.setPinned("c:${contact.id}", pinned)

    /** Each listed contact is hidden exactly when its id is selected. */
    fun saveHiddenContacts(contacts: List<Contact>, selectedIds: Set<String>) {
        // Contacts missing from the list keep their current state. Each listed contact saves and
        // publishes separately, so collectors may see several updates.
        for (contact in contacts) {
            setContactHidden(contact.id, contact.id in selectedIds)
        }
    }
}
