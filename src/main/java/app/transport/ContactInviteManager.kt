/*
 * Runs a consent-first pairing handshake between two peers over a signaling client. On the
 * receiving side, handleReceived stores the sender's offer, key, fingerprint, name and avatar as a
 * JSON payload and notifies the user. acceptInvite later rebuilds the offer from that payload,
 * answers it over WebRTC and sends the answer back, while declineInvite sends a rejection instead.
 * On the inviting side, handleAccept applies the answer and handleReject marks the sent invite
 * declined. Both sides create the peer contact through ensureContact, and each outcome is
 * published on events as a "kind:peerId" string.
 */
package app.transport

import android.util.Base64
import app.chat.UserProfileStore
import app.chat.ui.decodeBase64
import app.chat.ui.parsePublicKey
import app.chat3.ContactPhotoStore
import app.chat3.NotificationHelper
import app.contacts.ContactRepository
import app.contacts.InviteRepository
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.rtc.ManualSignalPayload
import app.rtc.PeerConnectionManager
import app.signal.PairAcceptMessage
import app.signal.PairInviteMessage
import app.signal.PairRejectMessage
import app.signal.SignalClient
import chat.model.Contact
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import org.json.JSONObject

/**
 * Manages contact (pair) invites — the consent-before-connect handshake.
 *
 * The invite carries an SDP offer; accepting it answers the offer and sends the
 * answer back to the inviter, who applies it. The user explicitly Accepts or
 * Declines a received invite.
 */
class ContactInviteManager(
    val signalingClient: SignalClient,
    private val inviteRepository: InviteRepository,
    private val contactRepository: ContactRepository,
    private val webRtc: PeerConnectionManager,
    private val transportManager: PeerTransport,
    private val profileStore: UserProfileStore,
    private val fidoKeyManager: MessageLockManager,
    private val avatarStore: ContactPhotoStore,
    private val notificationHelper: NotificationHelper
) {

    /** Fires when an invite is received, accepted or declined. */
    val events = MutableSharedFlow<String>(extraBufferCapacity = 8)

    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the other coroutines in this
     * scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    var active = false

    /** Receiving side of a contact invite — persist it and notify the user. */
    suspend fun handleReceived(msg: PairInviteMessage) {
        val displayName = msg.displayName
        AppLogger.info("Contact invite RECEIVED from ${msg.from} name=$displayName")
        // A blank display name falls back to the sender id, both for the stored invite name and
        // for the notification text.
        val hasName = displayName.isNotBlank()
        // acceptInvite reads these keys back: sdp and pk are required there, while fp and name are
        // optional. A missing avatar is stored as an empty string.
        val payload = JSONObject()
            .put("sdp", msg.sdp)
            .put("pk", msg.publicKey)
            .put("fp", msg.fingerprint)
            .put("name", displayName)
            .put("avatar", msg.avatarBase64 ?: "")
            .toString()
        val invite = inviteRepository.receivePairInvite(
            peerUserId = msg.from,
            peerDisplayName = if (hasName) displayName else msg.from,
            payloadJson = payload
        )
        // The invite is already persisted at this point, so a notification failure is only logged
        // and the event still fires.
        try {
            notificationHelper.showContactInvite(
                invite.id,
                "${if (hasName) displayName else msg.from} wants to connect"
            )
        } catch (e: Exception) { AppLogger.warn("contact invite notify", t = e) }
        // tryEmit never suspends. Because replay is zero, the event is lost if nothing is
        // collecting at the time.
        events.tryEmit("received:${msg.from}")
    }

    /** Inviter side: recipient accepted — apply their answer and store the contact. */
    suspend fun handleAccept(msg: PairAcceptMessage) {
        AppLogger.info("Contact invite ACCEPTED by ${msg.from}")
        // This runs in its own try so that failing to mark the sent invite does not stop the
        // answer from being applied.
        try { inviteRepository.acceptInviteSilently(msg.from) } catch (e: Exception) { AppLogger.warn("mark sent accepted", t = e) }
        try {
            val p = ManualSignalPayload(
                type = "answer", from = msg.from, sdp = msg.sdp,
                publicKey = msg.publicKey, fingerprint = msg.fingerprint, displayName = msg.displayName
            )
            webRtc.applyManualAnswer(p)
            transportManager.registerPeerAlias(msg.from, msg.from)
            // A null public key becomes an empty string, which ensureContact rejects, so no
            // contact is created.
            ensureContact(msg.from, msg.publicKey.orEmpty(), msg.displayName)
            msg.avatarBase64?.let {
                try {
                    avatarStore.savePhoto(msg.from, Base64.decode(it, Base64.DEFAULT))
                } catch (e: Exception) {
                    // A broken avatar must not fail the accept.
                }
            }
            // The event is reached only if the answer, alias and contact steps all succeed; any
            // exception before it is logged and suppresses the event.
            events.tryEmit("accepted:${msg.from}")
        } catch (e: Exception) { AppLogger.warn("onAcceptReceived apply", t = e) }
    }

    /** Recipient accepted: answer the WebRTC offer carried in the invite, add contact. */
    suspend fun acceptInvite(inviteId: String): Result<Unit> = runCatching {
        val invite = inviteRepository.getInvite(inviteId) ?: error("Invite not found")
        // This guard keeps sent invites and non-pair invites out of the answer path.
        if (invite.direction != "RECEIVED" || invite.kind != "PAIR") error("Not a received contact invite")

        val localId = localUserId()
        if (localId.isBlank()) error("Local identity missing")
        // The answer travels over signaling, so the method fails early rather than creating an
        // answer it cannot deliver.
        if (!awaitSignalingOnline(localId)) error("Signaling offline")

        // getString throws if sdp or pk is absent, and runCatching turns that into a failed
        // Result; optString returns an empty fingerprint when fp is absent.
        val stored = JSONObject(invite.payloadJson ?: error("Missing invite payload"))
        val offer = ManualSignalPayload(
            type = "offer",
            from = invite.peerUserId,
            sdp = stored.getString("sdp"),
            publicKey = stored.getString("pk"),
            fingerprint = stored.optString("fp"),
            displayName = stored.optString("name", invite.peerName)
        )
        val answer = webRtc.createManualAnswer(offer, null).getOrThrow()

        // A missing identity key or fingerprint is sent as an empty string rather than failing the
        // accept.
        val ourPublicKey = fidoKeyManager.getIdentityBase64().getOrNull().orEmpty()
        val ourFingerprint = fidoKeyManager.getIdentityFingerprint().getOrNull().orEmpty()
        val profile = profileStore.profileFlow.value
        // If the avatar fails to load, the accept is sent without one.
        val ourAvatarB64 = try {
            UserProfileStore.loadSelfAvatar(profileStore)?.let { Base64.encodeToString(it, Base64.NO_WRAP) }
        } catch (e: Exception) {
            null
        }
        val senderName = if (profile.displayName.isBlank()) localId else profile.displayName
        signalingClient.send(
            PairAcceptMessage(
                from = localId, to = invite.peerUserId,
                sdp = answer.sdp, publicKey = ourPublicKey,
                fingerprint = ourFingerprint, displayName = senderName,
                avatarBase64 = ourAvatarB64
            )
        )

        // The contact and the accepted status are recorded only after send returns; if the send
        // throws, the invite stays unaccepted and can be retried.
        transportManager.registerPeerAlias(invite.peerUserId, invite.peerUserId)
        ensureContact(invite.peerUserId, stored.getString("pk"), stored.optString("name", invite.peerName))
        inviteRepository.acceptInvite(inviteId)
        AppLogger.info("Accepted contact invite $inviteId from ${invite.peerUserId}")
    }

    /** Recipient declined — notify inviter if PAIR. */
    suspend fun declineInvite(inviteId: String): Result<Unit> = runCatching {
        val invite = inviteRepository.getInvite(inviteId) ?: error("Invite not found")
        val localId = localUserId()
        // The invite is declined locally before the reject is sent. If the send then fails, the
        // Result is a failure but the invite stays declined.
        inviteRepository.declineInvite(inviteId)
        if (invite.kind == "PAIR") {
            signalingClient.send(PairRejectMessage(from = localId, to = invite.peerUserId, reason = "declined"))
        }
    }

    /** Inviter side: recipient declined — mark the invite DECLINED. */
    suspend fun handleReject(msg: PairRejectMessage) {
        AppLogger.info("Contact invite REJECTED by ${msg.from}: ${msg.reason}")
        // The status is matched by the peer id rather than by an invite id.
        inviteRepository.dao.updateSentPairStatus(msg.from, "DECLINED", System.currentTimeMillis())
        events.tryEmit("declined:${msg.from}")
    }

    /** Creates the contact for [peerId] unless it already exists or its public key is unusable. */
    private suspend fun ensureContact(peerId: String, publicKey: String, displayName: String) {
        // An existing contact is left as it is, so a newer name or key from this handshake is not
        // applied.
        if (contactRepository.dao.findById(peerId) != null) return
        // Base64 that cannot be decoded becomes an empty array and is rejected in the same way as
        // a missing key.
        val keyBytes = decodeBase64(publicKey) ?: ByteArray(0)

        if (keyBytes.isEmpty() || parsePublicKey(keyBytes) == null) {
            AppLogger.error("ensureContact: invalid public key for $peerId – contact not created")
            return
        }

        contactRepository.dao.upsert(
            Contact(
                id = peerId,
                transportId = peerId,
                displayName = if (displayName.isBlank()) peerId else displayName,
                publicKey = keyBytes,
                safetyNumber = MessageLockManager.fingerprintOf(keyBytes),
                pairedAt = System.currentTimeMillis(),
                lastSeen = null
            )
        )
    }

    /** Starts the IP transport and waits up to about five seconds for signaling to connect. */
    private suspend fun awaitSignalingOnline(localId: String): Boolean {
        try {
            transportManager.startIpTransport(localId)
        } catch (e: Exception) {
            AppLogger.warn("startIpOnly for pair invite", t = e)
        }
        // Fifty polls 100 ms apart give roughly five seconds. A start failure is only logged,
        // because signaling may already be connected.
        var attempts = 0
        while (!signalingClient.connected && attempts < 50) {
            delay(100)
            attempts++
        }
        return signalingClient.connected
    }

    /** Derives the local user id from the identity fingerprint and stores it in the profile. */
    private fun localUserId(): String {
        // Keys are created first so that a fingerprint can be read on a fresh install.
        if (!fidoKeyManager.hasIdentityKey()) {
            fidoKeyManager.ensureIdentityKeys()
        }
        // An empty id makes acceptInvite fail with "Local identity missing"; declineInvite does
        // not check it.
        val fp = fidoKeyManager.getIdentityFingerprint().getOrNull() ?: return ""
        val normalized = fp.replace(" ", "")
        // For example, the fingerprint "AB12 CD34 EF56 7890" loses its spaces, keeps
        // "AB12CD34EF56" and yields "user-ab12cd34ef56".
        val userId = "user-${normalized.take(12).lowercase()}"
        // Every call writes the derived id back into the profile.
        profileStore.setUserId(userId)
        return userId
    }
}
