/*
 * Accepts the invite held in the pairing view model's pending-invite state, using the signalling
 * channel. The job either rejects the invite or answers the peer's WebRTC offer and sends the
 * answer back in a PairAcceptMessage. It rejects when the profile is incomplete or creating the
 * answer fails. Both the reject and accept paths clear the pending invite, and once
 * connectingState has been set true, both the failure and success paths set it back to false.
 */
package app.chat2

import android.util.Base64
import app.logging.AppLogger
import app.rtc.ManualSignalPayload
import app.signal.PairAcceptMessage
import app.signal.PairRejectMessage

class AcceptInviteJob(private val viewModel: PairingViewModel) {
    suspend fun run() {
        // With no pending invite the job does nothing, and the null check narrows invite for the
        // rest of run.
        val invite = viewModel.pendingInviteState.value ?: return
        viewModel.updateCanSubmit()
        if (!viewModel.canSubmitState.value) {
            val self = viewModel.localPeerIdState.value
            // The peer is told why, and the invite is dropped, so a later accept needs a fresh
            // invite from them.
            viewModel.signalingClient.send(
                PairRejectMessage(from = self, to = invite.from, reason = "profile incomplete")
            )
            viewModel.pendingInviteState.value = null
            viewModel.statusState.value = "Set your name and photo, then ask them to resend"
            return
        }
        viewModel.connectingState.value = true
        viewModel.statusState.value = "Accepting ${invite.displayName}…"
        val self = viewModel.localPeerIdState.value
        // A blank local id leaves the WebRTC client's existing localUserId untouched.
        if (!self.isBlank()) {
            viewModel.webRtc.localUserId = self
        }
        viewModel.peerId = invite.from
        viewModel.peerPublicKey = invite.publicKey
        // For a signalling invite the stored fingerprint falls back to the transport peer id.
        viewModel.peerFingerprint = null
        viewModel.peerName = invite.displayName
        // The avatar is stored under the inviter's id, invite.from.
        invite.avatarBase64?.let { b64 ->
            try {
                viewModel.avatarStore.savePhoto(invite.from, Base64.decode(b64, Base64.DEFAULT))
            } catch (e: Exception) {
                // A broken avatar does not block accepting.
            }
        }
        // The invite's fields are rewrapped as an offer-type ManualSignalPayload, the form
        // createManualAnswer takes.
        val offer = ManualSignalPayload(
            type = "offer",
            from = invite.from,
            sdp = invite.sdp,
            publicKey = invite.publicKey,
            fingerprint = invite.fingerprint,
            displayName = invite.displayName,
        )
        val answer = viewModel.webRtc.createManualAnswer(offer, viewModel.peerState.value)
        // onFailure is inline, so the return below leaves run itself and the accept steps never
        // run; getOrThrow on the next line therefore cannot throw.
        answer.onFailure { err ->
            val reason = err.message ?: "failed"
            viewModel.signalingClient.send(
                PairRejectMessage(from = self, to = invite.from, reason = reason)
            )
            viewModel.pendingInviteState.value = null
            viewModel.statusState.value = "Accept failed: $reason"
            viewModel.connectingState.value = false
            return
        }
        val answerPayload = viewModel.buildLocalOffer(answer.getOrThrow())
        val myPhotoB64 = app.chat.UserProfileStore.loadSelfAvatar(viewModel.profileStore)?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
        // The display name falls back to the stored profile name when the built payload has none,
        // and a photo is sent only if a self avatar loads.
        viewModel.signalingClient.send(
            PairAcceptMessage(
                self,
                invite.from,
                answerPayload.sdp,
                answerPayload.publicKey,
                answerPayload.fingerprint,
                answerPayload.displayName ?: viewModel.profileStore.profileFlow.value.displayName,
                myPhotoB64,
            )
        )
        // These run before the received-invite row is marked, so a database failure below still
        // leaves the peer registered and added as a contact.
        viewModel.transportManager.registerPeerAlias(invite.from, invite.from)
        viewModel.acceptIpContact(invite.from)
        // The accept message has already gone out, so a failing DAO call is only logged and does
        // not undo the accept.
        try {
            viewModel.inviteRepository.dao.updateReceivedPairStatus(invite.from, "ACCEPTED", System.currentTimeMillis())
        } catch (e: Exception) {
            AppLogger.i("mark received accepted", e)
        }
        viewModel.pendingInviteState.value = null
        viewModel.statusState.value = "Accepted ${invite.displayName} – channel opening via TURN…"
        viewModel.connectingState.value = false
    }
}
