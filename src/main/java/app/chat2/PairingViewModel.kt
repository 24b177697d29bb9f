/*
 * Drives contact pairing, both through a signaling server and through direct IP invites, and
 * exposes its progress to the UI as state flows. The init block maps signaling connection states
 * and pair invite, accept and reject messages onto status flags. It also mirrors the pair server's
 * busy flag and the local peer id, and starts IpAddressPublisher and PairSignalCollector jobs that
 * share this model's mutable flows through the alias properties. An incoming IP invite sits in
 * errorState until acceptIpInvite answers its WebRTC offer and replies with this side's identity,
 * or declineIpInvite refuses it. The peer fields must be set before createIpContact runs; it
 * checks the peer key, flags safety-number changes, and otherwise reuses or adds a contact.
 * onCleared stops the pair server and the WebRTC manual connection.
 */
package app.chat2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.UserProfileStore
import app.chat.ui.decodeBase64
import app.chat.ui.parsePublicKey
import app.crypto.ratchet.SessionStore
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.rtc.ManualSignalPayload
import app.signal.PairAcceptMessage
import app.transport.PeerTransport
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PairingViewModel(
    val webRtc: app.rtc.PeerConnectionManager,
    val profileStore: UserProfileStore,
    val publicIpProvider: app.auth.AuthUseCase,
    private val localIpProvider: app.auth.LocalIpProvider,
    val fidoKeyManager: app.data.keys.MessageLockManager,
    val transportManager: PeerTransport,
    val contactRepository: app.contacts.ContactRepository,
    val inviteRepository: app.contacts.InviteRepository,
    ratchetSessionStore: SessionStore,
    val ipPairServer: app.domain.notify.PairServer,
    val ipPairClient: app.domain.notify.PairingService,
    val avatarStore: app.chat3.ContactPhotoStore,
    val signalingClient: app.signal.SignalClient,
) : ViewModel() {
    /**
     * Text describing the current peer's progress; it is also handed to createManualAnswer when an
     * IP invite is answered.
     */
    val _peerState = MutableStateFlow<String?>(null)
    val _qrPayload = MutableStateFlow<List<String>>(emptyList())
    val qrPayload: StateFlow<List<String>> = _qrPayload.asStateFlow()
    val _busy = MutableStateFlow(false)
    /**
     * Holds the incoming IP invite that is waiting to be accepted or declined, despite the name;
     * both handlers clear it before completing the reply, so a second call returns early.
     */
    val _error = MutableStateFlow<app.domain.notify.IpPairIncoming?>(null)
    /**
     * True only when the profile's name, or its email if the name is blank, is at least three
     * characters; written by updateCanSubmit.
     */
    val canSubmitFlow = MutableStateFlow(false)
    val canSubmit: StateFlow<Boolean> = canSubmitFlow.asStateFlow()
    val _profileState = profileStore.profileFlow
    val _pendingInvite = MutableStateFlow<app.signal.PairInviteMessage?>(null)
    val pendingInvite: StateFlow<app.signal.PairInviteMessage?> = _pendingInvite.asStateFlow()
    /**
     * Mirrors the signaling client's peer id and stays empty until one arrives; it is sent as the
     * sender in rejects and as this side's id in PairResponse.
     */
    val _localPeerId = MutableStateFlow("")
    val localPeerId: StateFlow<String> = _localPeerId.asStateFlow()

    init {
        // Flows that are created but never kept
        MutableStateFlow<String?>(null)
        MutableStateFlow<String?>(null)
    }

    val _status = MutableStateFlow("Ready")
    val status: StateFlow<String> = _status.asStateFlow()
    val connecting = MutableStateFlow(false)
    val isConnecting: StateFlow<Boolean> = connecting.asStateFlow()
    val sessionBusy = MutableStateFlow(false)
    val isSessionBusy: StateFlow<Boolean> = sessionBusy.asStateFlow()
    val connectedContactKey = MutableStateFlow<String?>(null)
    val connectedContact: StateFlow<String?> = connectedContactKey.asStateFlow()
    /**
     * Set by createIpContact when a known contact turns up with a different key, so the UI can ask
     * the user to confirm.
     */
    val safetyNumberChange = MutableStateFlow<app.chat2.SafetyNumberChange?>(null)
    /**
     * The peer currently being paired; acceptIpInvite and connectToPeer fill these fields, and
     * createIpContact reads them.
     */
    var peerId: String? = null
    var peerPublicKey: String? = null
    var peerFingerprint: String? = null
    var peerName: String? = null
    /**
     * Filled on demand by buildLocalOffer; in this class localFingerprint is written only through
     * the fingerprint setter.
     */
    private var localPublicKey: String = ""
    private var localFingerprint: String = ""

    // The names under which the pairing jobs (IpAddressPublisher, ConnectByAddressJob,
    // AcceptInviteJob, PairSignalCollector) read and write the states above.
    val peerState get() = _peerState
    val qrPayloadState get() = _qrPayload
    val busyState get() = _busy
    val errorState get() = _error
    val canSubmitState get() = canSubmitFlow
    val pendingInviteState get() = _pendingInvite
    val localPeerIdState get() = _localPeerId
    val statusState get() = _status
    val connectingState get() = connecting
    val sessionBusyState get() = sessionBusy
    val connectedKeyState get() = connectedContactKey
    var publicKey: String
        get() = localPublicKey
        set(value) { localPublicKey = value }
    var fingerprint: String
        get() = localFingerprint
        set(value) { localFingerprint = value }

    init {
        // Computes canSubmit once at start-up from the current profile.
        viewModelScope.launch { updateCanSubmit() }
        viewModelScope.launch {
            // Only these four states change status; AUTH_FAILED and FAILED also clear connecting,
            // while CONNECTED leaves connecting as it was.
            signalingClient.connectionState.collect { state ->
                if (state == app.signal.ConnectionState.CONNECTED) {
                    _status.value = "Ready"
                } else if (state == app.signal.ConnectionState.AUTH_FAILED) {
                    _status.value = "Invalid token"
                    connecting.value = false
                } else if (state == app.signal.ConnectionState.FAILED) {
                    _status.value = "Disconnected \u2013 check connection"
                    connecting.value = false
                } else if (state == app.signal.ConnectionState.CONNECTING) {
                    _status.value = "Connecting..."
                }
            }
        }
        viewModelScope.launch {
            // connectToPeer suspends inside this collector, so later signaling events are not
            // handled until it returns.
            signalingClient.events.collect { msg ->
                if (msg is app.signal.PairInviteMessage) {
                    _pendingInvite.value = msg
                    connecting.value = false
                    _status.value = "\uD83D\uDD14 Contact request from ${msg.displayName}"
                } else if (msg is app.signal.PairAcceptMessage) {
                    connectToPeer(msg)
                } else if (msg is app.signal.PairRejectMessage) {
                    connecting.value = false
                    _status.value = "\u274C Request declined"
                }
            }
        }
        viewModelScope.launch {
            // A null value means no invite and does nothing here; declineInvite sets null and
            // resets the flags itself.
            _pendingInvite.collect { invite ->
                if (invite != null) {
                    connecting.value = true
                    _peerState.value = "${invite.displayName} wants to add you. Waiting for approval..."
                }
            }
        }
        viewModelScope.launch {
            ipPairServer.busy.collect { _busy.value = it }
        }
        viewModelScope.launch {
            signalingClient.localPeerId.collect { _localPeerId.value = it }
        }
        // The address publisher (identity, addresses, pairing server) and the collectors of
        // PairSignalCollector: incoming IP invites (0), profile changes (1), open channels (3).
        viewModelScope.launch { IpAddressPublisher(this@PairingViewModel).run() }
        viewModelScope.launch { ipPairServer.pairRequests.collect(PairSignalCollector(this@PairingViewModel, 0)) }
        viewModelScope.launch { profileStore.profileFlow.collect(PairSignalCollector(this@PairingViewModel, 1)) }
        viewModelScope.launch { webRtc.peerOpenMap.collect(PairSignalCollector(this@PairingViewModel, 3)) }
    }

    /**
     * Stores the peer whose answer or offer was just taken (peerId, peerPublicKey, peerFingerprint and
     * peerName are set) as a contact, and shows it as the connected one.
     */
    suspend fun acceptIpContact(id: String) {
        // A null result, for example a missing key or a safety-number change, leaves the connected
        // contact as it was.
        createIpContact(id)?.let { connectedContactKey.value = it }
    }

    /**
     * Answers the incoming IP invite held in errorState: the offer it carries is answered, and the
     * answer goes back with this side's key and fingerprint (pair_accept). A failed answer is sent
     * as a reject.
     */
    suspend fun acceptIpInvite() {
        val incoming = _error.value ?: return
        // Cleared before anything else, so the invite is answered at most once even if the accept
        // and decline handlers race.
        _error.value = null
        val req = incoming.request
        // These fields must be set before acceptIpContact, because createIpContact builds the
        // contact from them.
        peerId = req.fromUserId
        peerPublicKey = req.publicKeyB64
        peerFingerprint = req.fingerprint
        peerName = req.displayName
        val answer = webRtc.createManualAnswer(
            ManualSignalPayload(type = "offer", from = req.fromUserId, sdp = req.sdp, publicKey = req.publicKeyB64, fingerprint = req.fingerprint, displayName = req.displayName),
            _peerState.value,
        )
        // The return inside this inline lambda exits acceptIpInvite, so no contact is created
        // after a failed answer and the inviter receives ok=false with the error text.
        answer.onFailure { err ->
            incoming.reply.complete(app.domain.notify.PairResponse(false, "", "", "", "", null, "", err.message ?: "failed"))
            _status.value = "Accept failed: ${err.message}"
            return
        }
        // Adds this side's public key, fingerprint and display name to the answer.
        val local = buildLocalOffer(answer.getOrThrow())
        // The avatar is sent as single-line Base64, or null when there is none.
        val myPhotoB64 = UserProfileStore.loadSelfAvatar(profileStore)?.let { android.util.Base64.encodeToString(it, android.util.Base64.NO_WRAP) }
        // Positional fields: ok, this side's peer id, public key, fingerprint, display name,
        // photo, answer SDP and no error; blank key fields are sent as empty strings.
        incoming.reply.complete(
            app.domain.notify.PairResponse(true, _localPeerId.value, local.publicKey.orEmpty(), local.fingerprint.orEmpty(), local.displayName.orEmpty(), myPhotoB64, local.sdp, null),
        )
        // Maps the inviter's user id to itself so the transport can address it directly.
        transportManager.registerPeerAlias(req.fromUserId, req.fromUserId)
        acceptIpContact(req.fromUserId)
        _status.value = "Accepted ${req.displayName} – waiting for channel…"
    }

    /** Declines the incoming IP invite held in errorState (the inviter gets 403). */
    fun declineIpInvite() {
        val incoming = _error.value ?: return
        _error.value = null
        // Completes the waiting reply with ok=false and the reason "declined".
        incoming.reply.complete(app.domain.notify.PairResponse(false, "", "", "", "", null, "", "declined"))
        _status.value = "Invite declined"
    }

    /**
     * Does nothing without a pending signaling invite; otherwise it sends a reject to the inviter
     * and resets the local flags at once, while the repository records the decline in the
     * background.
     */
    fun declineInvite() {
        val pending = _pendingInvite.value ?: return
        signalingClient.send(app.signal.PairRejectMessage(
            from = _localPeerId.value,
            to = pending.from,
            reason = "declined"
        ))
        viewModelScope.launch {
            inviteRepository.declineInvite(pending.from)
        }
        _pendingInvite.value = null
        connecting.value = false
        _peerState.value = null
        _status.value = "Invite declined"
    }

    fun updateCanSubmit() {
        val profile = profileStore.profileFlow.value
        // Example: a username of "  al " trims to "al", which is two characters, so canSubmit is
        // false; a blank username falls back to the trimmed email.
        val name = profile.username.trim().ifBlank { profile.email.trim() }
        canSubmitFlow.value = name.length >= 3
    }

    /**
     * Returns a copy of base carrying this side's identity; if no key was cached, it generates
     * identity keys when needed and reads the Base64 public key. Blank key or fingerprint values
     * are sent as null, and a blank display name becomes "Me".
     */
    fun buildLocalOffer(base: ManualSignalPayload): ManualSignalPayload {
        val name = profileStore.profileFlow.value.displayName.trim().ifBlank { "Me" }
        if (localPublicKey.isBlank()) {
            if (!fidoKeyManager.hasIdentityKey()) {
                fidoKeyManager.ensureIdentityKeys()
            }
            localPublicKey = fidoKeyManager.getIdentityBase64().getOrNull().orEmpty()
        }
        if (localPublicKey.isBlank()) {
            AppLogger.logger.error("withIdentity: public key still empty – contact creation will fail on peer")
        } else {
            AppLogger.logger.info("withIdentity: embedding pkLen=${localPublicKey.length} fp=$localFingerprint name=$name")
        }
        return base.copy(
            publicKey = localPublicKey.ifBlank { null },
            fingerprint = localFingerprint.ifBlank { null },
            displayName = name
        )
    }

    suspend fun createIpContact(ip: String?): String? {
        // Placeholder ids that must never become a contact's transport id.
        val junkIds = setOf("manual-offer", "remote-peer")
        // peerId wins over ip; for example, peerId "remote-peer" with ip "peer-7" leaves only
        // "peer-7", and if both are null, blank or placeholders the method returns null.
        val candidates = listOf(peerId?.trim(), ip?.trim()).filter { it != null && it.isNotEmpty() && it !in junkIds }
        val transportPeerId = candidates.firstOrNull() ?: return null
        val rawPk = peerPublicKey
        if (rawPk.isNullOrBlank()) {
            AppLogger.logger.warn("No peer public key in QR – contact not created (pair identity missing)")
            return null
        }
        // The key must both decode from Base64 and parse as a public key; otherwise no contact is
        // created.
        val decodedPk = decodeBase64(rawPk)
        if (decodedPk == null || parsePublicKey(decodedPk) == null) {
            AppLogger.logger.error("No valid peer public key – contact not created (re-invite required)")
            _status.value = "Invalid peer key – ask them to re-invite"
            return null
        }
        // The safety number is derived from the peer's key, not taken from the fingerprint it sent.
        val fingerprint = MessageLockManager.fingerprintOf(decodedPk)
        // Name fallback: the peer's name; otherwise "IP " plus the first 12 characters of the
        // fingerprint it sent; otherwise "IP contact".
        val name = peerName?.takeIf { it.isNotBlank() } ?: peerFingerprint?.let { "IP ${it.take(12)}" } ?: "IP contact"

        // Looks up the contact by transport id first, then treats the same value as a local
        // contact id.
        val byDeviceId = contactRepository.dao.findByTransportId(transportPeerId)
            ?: contactRepository.dao.findById(transportPeerId)
        if (byDeviceId != null) {
            // Compares fingerprints after removing spaces and colons and lowercasing, so "AB:CD
            // EF" equals "abcdef".
            val sameKey = normalizeFingerprint(byDeviceId.safetyNumber) == normalizeFingerprint(fingerprint)
            val localContactId = byDeviceId.id
            if (sameKey) {
                // If ip is null or a placeholder, both the local id and the transport id map to
                // transportPeerId.
                transportManager.registerPeerAlias(localContactId, ip?.takeIf { it !in junkIds } ?: transportPeerId)
                transportManager.registerPeerAlias(transportPeerId, ip?.takeIf { it !in junkIds } ?: transportPeerId)
                // Replaces a stored placeholder transport id with the real one.
                if (byDeviceId.transportId in junkIds) {
                    contactRepository.mergeContact(byDeviceId.copy(transportId = transportPeerId))
                }
                return byDeviceId.id
            }
            // The contact is left unchanged; storing the new key waits for the user's confirmation
            // through safetyNumberChange.
            AppLogger.logger.warn("Safety number changed for $localContactId")
            safetyNumberChange.value = app.chat2.SafetyNumberChange(localContactId, byDeviceId.displayName, byDeviceId.safetyNumber, fingerprint, transportPeerId, decodedPk, name)
            _status.value = "Safety number changed – confirm in dialog"
            return null
        }
        // Finds a contact whose name matches exactly, or by prefix when both names have at least
        // three characters, but whose key differs. For example "ann" matches "anna", while "al"
        // matches only "al". A matching name with the same key does not count, and a new contact
        // is added instead.
        val byNameOrKey = run {
            val normalizedName = name.trim().lowercase()
            contactRepository.listContacts().firstOrNull { c ->
                val cn = c.displayName?.trim()?.lowercase().orEmpty()
                (cn.isNotEmpty() && normalizedName.isNotEmpty() &&
                    (cn == normalizedName || (cn.length >= 3 && normalizedName.length >= 3 &&
                    (cn.startsWith(normalizedName) || normalizedName.startsWith(cn))))) &&
                    normalizeFingerprint(c.safetyNumber) != normalizeFingerprint(fingerprint)
            }
        }
        if (byNameOrKey != null) {
            AppLogger.logger.warn("Safety number changed (possible reinstall) ${byNameOrKey.id} → $transportPeerId")
            safetyNumberChange.value = app.chat2.SafetyNumberChange(byNameOrKey.id, byNameOrKey.displayName, byNameOrKey.safetyNumber, fingerprint, transportPeerId, decodedPk, name)
            _status.value = "Safety number changed – confirm in dialog"
            return null
        }
        // Reached only when no contact matched by id, or by name with a different key.
        val localId = contactRepository.addFromPairing(
            transportPeerId,
            displayName = name,
            decodedPk,
            fingerprint,
            false
        )
        // Maps both the new local id and the transport id to ip when it is given, otherwise to
        // transportPeerId.
        transportManager.registerPeerAlias(localId, ip ?: transportPeerId)
        transportManager.registerPeerAlias(transportPeerId, ip ?: transportPeerId)
        AppLogger.logger.info("Created IP contact local=$localId transport=$transportPeerId ($name)")
        return localId
    }

    /**
     * Null becomes an empty string, so two missing safety numbers compare as equal.
     */
    private fun normalizeFingerprint(value: String?): String =
        value.orEmpty().replace(" ", "").replace(":", "").lowercase()

    /**
     * Clears the running flag before closing the listening socket and cancelling the server job,
     * then resets both busy flags so the UI shows idle. Errors from closing the socket and from
     * the WebRTC teardown are swallowed so cleanup still finishes.
     */
    override fun onCleared() {
        val server = ipPairServer
        server.running.set(false)
        try {
            server.serverSocket?.close()
        } catch (e: Exception) {
            // Closing the listening socket is best-effort
        }
        server.job?.cancel()
        server.job = null
        server.busyState.value = false
        AppLogger.logger.info("IpPairServer stopped")
        _busy.value = false
        try {
            webRtc.onManualConnectCleared()
        } catch (e: Exception) {
            // Tear-down failures are ignored
        }
    }

    /**
     * Records the accepting peer and marks the stored invite as accepted. It creates no contact;
     * it only points connectedContact at an existing contact with this transport id.
     */
    suspend fun connectToPeer(accept: PairAcceptMessage) {
        peerId = accept.from
        peerPublicKey = accept.publicKey
        peerFingerprint = accept.fingerprint
        peerName = accept.displayName
        
        try {
            inviteRepository.acceptInviteSilently(accept.from)
        } catch (e: Exception) {
            // Accepting the stored invite is best-effort
        }
        transportManager.registerPeerAlias(accept.from, accept.from)
        transportManager.registerPeerAlias(accept.from, accept.from)
        
        // Find the contact by transport ID and update state
        val contact = contactRepository.dao.findByTransportId(accept.from)
        if (contact != null) {
            connectedContactKey.value = contact.id
        }
        // Set even when no contact was found, so the status can report a connection while
        // connectedContact stays unchanged.
        _status.value = "Connected with ${accept.displayName}"
        connecting.value = false
    }

}
