/*
 * Exchanges user profiles and presence with peers, and applies what peers send. start wires up the
 * local presence tracker, only if it is not already running. It then launches the profile
 * announcement, keep-alive and periodic refresh loops on an IO scope; the supervisor job means one
 * failing loop does not cancel the others. Incoming control bytes arrive through handleIncoming,
 * which sends profiles to applyRemoteProfile and presence to the peer presence tracker.
 * applyRemoteProfile only updates contacts that already exist.
 */
package app.transport

import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.util.Base64
import androidx.lifecycle.ProcessLifecycleOwner
import app.callbacks.PresenceCallback
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import app.contacts.ContactRepository
import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

class ProfileSyncService(
    val profileStore: UserProfileStore,
    val transportManager: PeerTransport,
    val contactRepository: ContactRepository,
    val avatarStore: ContactPhotoStore,
    val peerPresenceTracker: PeerPresenceTracker,
    val localPresenceTracker: PresenceTracker,
    val webRtc: PeerConnectionManager,
    val signalingClient: SignalClient,
) {
    /**
     * Set by start so a second call returns at once; volatile makes the value visible to other
     * threads.
     */
    @Volatile var started = false
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /** When each peer was last sent our profile. */
    val pendingPeers = ConcurrentHashMap<String, Long>()
    /** The profile fingerprint each peer was last sent. */
    val profilesByPeer = ConcurrentHashMap<String, String>()
    /**
     * Thirty minutes in milliseconds: 30 × 60,000 = 1,800,000.
     */
    val profileTtl = 30 * 60_000L

    fun start() {
        if (started) return
        started = true
        val tracker = localPresenceTracker
        // This is assigned before the tracker's own started check, so this service receives
        // presence changes even if the tracker was already running.
        tracker.onPresenceChanged = PresenceCallback(this, 2)
        // Start local presence tracking only once.
        if (!tracker.started) {
            tracker.started = true
            // Seeds the interactive state, and its start time if interactive, before the observer
            // and receiver below can change it.
            tracker.interactive = tracker.isInteractive()
            if (tracker.interactive) {
                tracker.interactiveSinceMs = SystemClock.elapsedRealtime()
            }
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver(tracker, 1))
            try {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_SCREEN_OFF)
                filter.addAction(Intent.ACTION_SCREEN_ON)
                filter.addAction(Intent.ACTION_USER_PRESENT)
                // The tracker's receiver reacts to screen-off, screen-on and user-present
                // broadcasts. If registration fails, the error is logged and the rest of startup
                // still runs.
                tracker.context.registerReceiver(tracker.screenReceiver, filter)
            } catch (e: Exception) {
                AppLogger.error("screen presence receiver", e)
            }
            tracker.scope.launch(block = PresenceLoopCoroutine(tracker))
            AppLogger.debug("LocalPresenceTracker started")
        }
        // A new set for each start, handed only to the announcement coroutine.
        val announcedPeers = ConcurrentHashMap.newKeySet<String>()
        scope.launch(block = PeerProfileCoroutine(this, announcedPeers))
        scope.launch { keepAliveLoop() }
        scope.launch { periodicRefresh() }
        AppLogger.debug("ProfileSyncService started")
    }

    /**
     * Returns at once; the status change and the optional peer notification run on the IO scope.
     */
    fun setStatus(status: PresenceStatus, notifyPeers: Boolean) {
        scope.launch(block = StatusUpdateCoroutine(this, status, notifyPeers))
    }

    fun refreshProfiles() {
        scope.launch(block = ProfileRefreshCoroutine(this))
    }

    /**
     * A cheap change signature that compares the avatar by its length and content hash rather than
     * its bytes. For example, userId "u1", name "Ann" and no avatar give "u1|Ann|0|0".
     */
    fun profileFingerprint(name: String, userId: String, avatar: ByteArray?): String =
        "$userId|$name|${avatar?.size ?: 0}|${avatar?.contentHashCode() ?: 0}"

    /**
     * Picks a target user id, then updates only matching contacts; every exception is logged.
     * Example: peer "user-7" with profile userId "user-9" is rejected. Peer "abc" with profile
     * userId "user-9" targets "user-9". It then matches only contacts whose transportId is "abc",
     * "manual-offer", "remote-peer" or blank.
     */
    suspend fun applyRemoteProfile(peerId: String, profile: Profile) {
        try {
            val peer = peerId.trim()
            val candidateId = profile.userId.trim()
            // The transport peer id is authoritative; the profile's userId is only used when the peer has none.
            if (peer.startsWith("user-") && candidateId.isNotBlank() && candidateId != peer) {
                AppLogger.warn("Profile ignored – user-id mismatch (peerId=$peerId profile.u=${profile.userId})")
                return
            }
            // A "user-" peer id wins. Otherwise a "user-" profile id is used. Otherwise the result
            // is empty and the profile is dropped.
            val targetId = if (peer.startsWith("user-")) peer else if (candidateId.startsWith("user-")) candidateId else ""
            if (targetId.isBlank()) {
                AppLogger.warn("Profile ignored – no user-id (peerId=$peerId profile.u=${profile.userId})")
                return
            }
            val contacts = contactRepository.listContacts()
            // Matches on transportId or id, so one profile can update several contacts.
            // When the id came from the profile, only contacts not yet bound to another transport match.
            val matched = contacts.filter { c ->
                (c.transportId.trim() == targetId || c.id.trim() == targetId) &&
                    (peer.startsWith("user-") || c.transportId.trim() == peer || c.transportId == "manual-offer" ||
                        c.transportId == "remote-peer" || c.transportId.isBlank())
            }
            // STRICT: do NOT create contacts, do NOT auto-add.
            if (matched.isEmpty()) {
                AppLogger.debug("Profile from $targetId name=${profile.name} – not on contact list, ignored (no other profiles changed)")
                return
            }
            // A non-blank new name renames the contact, and a placeholder or blank transportId is
            // promoted to the target id. The contact is written only if something changed. The
            // avatar is decoded and saved for each match even when the record itself did not
            // change.
            for (c in matched) {
                var updated = c
                if (profile.name.isNotBlank() && profile.name != c.displayName) updated = updated.copy(displayName = profile.name)
                if (c.transportId == "manual-offer" || c.transportId == "remote-peer" || c.transportId.isBlank()) {
                    updated = updated.copy(transportId = targetId)
                    AppLogger.debug("Promoted transportId for ${c.id} -> $targetId")
                }
                if (updated != c) {
                    contactRepository.dao.upsert(updated)
                    AppLogger.debug("Profile applied to ${c.id}: name=${updated.displayName} transport=${updated.transportId}")
                }
                val b64 = profile.avatarBase64
                if (!b64.isNullOrBlank()) {
                    try {
                        // A malformed Base64 string throws here, and the catch below handles it,
                        // so the remaining matched contacts are still processed.
                        val bytes = Base64.decode(b64, Base64.DEFAULT)
                        if (avatarStore.savePhoto(c.id, bytes)) AppLogger.debug("Saved remote avatar for ${c.id} (${bytes.size} bytes)")
                    } catch (e: Exception) { AppLogger.error("avatar save", e) }
                }
            }
        } catch (e: Exception) {
            AppLogger.error("applyRemoteProfile", e)
        }
    }

    /**
     * Unparseable bytes are dropped. Profiles are applied asynchronously on the scope, while
     * presence is applied on the caller's thread. Example: peer "p1" with message userId "user-3"
     * updates both "user-3" and "p1". Peer "user-3" with any userId updates "user-3" twice.
     */
    fun handleIncoming(peerId: String, raw: ByteArray) {
        val msg = WireFormat.parseControlMessage(raw) ?: return
        when (msg) {
            is Profile -> scope.launch { applyRemoteProfile(peerId, msg) }
            is Presence -> {
                val userId = if (msg.userId.isBlank() || peerId.trim().startsWith("user-")) peerId else msg.userId
                PeerPresenceTracker.applyStatus(peerPresenceTracker, userId, msg.status.name)
                PeerPresenceTracker.applyStatus(peerPresenceTracker, peerId, msg.status.name)
            }
            else -> {}
        }
    }
}
