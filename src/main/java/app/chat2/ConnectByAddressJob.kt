/*
 * Pairs with another phone reached directly at a given IP address instead of through signalling.
 * The job checks the profile and address, creates a WebRTC offer, and sends it with the local
 * identity and avatar in a PairRequest through ipPairClient. It then suspends until the peer
 * returns its answer. The answer's identity is stored on the view model and its SDP applied before
 * the peer is registered as an alias and accepted as a contact. Each failure after connecting
 * starts sets connectingState false and reports the error in statusState.
 */
package app.chat2

import android.util.Base64
import app.chat.UserProfileStore
import app.domain.notify.PairRequest
import app.logging.AppLogger
import app.rtc.ManualSignalPayload

class ConnectByAddressJob(
    private val viewModel: PairingViewModel,
    private val address: String,
) {
    suspend fun run() {
        viewModel.updateCanSubmit()
        if (!viewModel.canSubmitState.value) {
            viewModel.statusState.value =
                "Profile incomplete – add your name and photo in Settings → My profile"
            return
        }
        // Surrounding whitespace is trimmed, so an address of only spaces counts as empty; for
        // example "  " becomes "" and stops here.
        val host = address.trim()
        if (host.isEmpty()) {
            viewModel.statusState.value = "Enter the other phone IP address"
            return
        }
        viewModel.connectingState.value = true
        // Any previously connected key is cleared before the new attempt starts.
        viewModel.connectedKeyState.value = null
        viewModel.statusState.value = "Connecting to $host…"
        val self = viewModel.localPeerIdState.value
        if (!self.isBlank()) {
            viewModel.webRtc.localUserId = self
        }
        // peerState's value is passed to offer creation and is also sent below as the request's
        // publicIp.
        val offerResult = viewModel.webRtc.createManualOffer(viewModel.peerState.value)
        // onFailure is inline, so return ends run, and none of the later steps run after a failed
        // offer.
        offerResult.onFailure { err ->
            viewModel.statusState.value = "Offer failed: ${err.message}"
            viewModel.connectingState.value = false
            return
        }
        val offerPayload = viewModel.buildLocalOffer(offerResult.getOrThrow())
        val myPhotoB64 = UserProfileStore.loadSelfAvatar(viewModel.profileStore)?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
        // A missing key or fingerprint is sent as an empty string, and the display name falls back
        // to the profile name.
        val requestPayload = PairRequest(
            fromUserId = offerPayload.from,
            publicKeyB64 = offerPayload.publicKey.orEmpty(),
            fingerprint = offerPayload.fingerprint.orEmpty(),
            displayName = offerPayload.displayName ?: viewModel.profileStore.profileFlow.value.displayName,
            avatarBase64 = myPhotoB64,
            sdp = offerPayload.sdp,
            publicIp = viewModel.peerState.value,
        )
        // This is set before the request because requestPair suspends until the peer accepts
        // or fails.
        viewModel.statusState.value = "Invite sent to $host – waiting for accept…"
        val accept = viewModel.ipPairClient.requestPair(host, requestPayload)
        accept.onFailure { err ->
            viewModel.statusState.value = "Failed: ${err.message}"
            viewModel.connectingState.value = false
            return
        }
        // The peer's identity is stored before the answer is applied, so these fields stay set
        // even if applying fails.
        val ack = accept.getOrThrow()
        viewModel.peerId = ack.fromUserId
        viewModel.peerPublicKey = ack.publicKeyB64
        viewModel.peerFingerprint = ack.fingerprint
        viewModel.peerName = ack.displayName
        // A bad avatar is logged and skipped, and pairing continues.
        ack.avatarBase64?.let { b64 ->
            try {
                viewModel.avatarStore.savePhoto(ack.fromUserId, Base64.decode(b64, Base64.DEFAULT))
            } catch (e: Exception) { AppLogger.i("peer avatar save", e) }
        }
        // The ack is rewrapped as an answer-type payload so the WebRTC client can complete the
        // offer it created above.
        viewModel.webRtc.applyManualAnswer(
            ManualSignalPayload(
                type = "answer",
                from = ack.fromUserId,
                sdp = ack.sdp,
                publicKey = ack.publicKeyB64,
                fingerprint = ack.fingerprint,
                displayName = ack.displayName,
            ),
        ).onFailure { err ->
            viewModel.statusState.value = "Apply answer failed: ${err.message}"
            viewModel.connectingState.value = false
            return
        }
        // The peer is registered and added as a contact only after the answer applies.
        viewModel.transportManager.registerPeerAlias(ack.fromUserId, ack.fromUserId)
        viewModel.transportManager.registerPeerAlias(ack.fromUserId, ack.fromUserId)
        viewModel.acceptIpContact(ack.fromUserId)
        // Connected is reported once the answer is applied, while the channel itself may still be
        // opening.
        viewModel.statusState.value = "Connected with ${ack.displayName} – waiting for channel…"
        viewModel.connectingState.value = false
    }
}
