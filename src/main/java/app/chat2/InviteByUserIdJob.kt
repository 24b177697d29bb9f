/*
 * Sends a pairing invite through the signalling server to another user, named by a User ID or a
 * looked-up name. After the profile check, the job waits briefly for signalling, resolves the
 * target, creates a WebRTC offer and sends it in a PairInviteMessage. It then records the sent
 * invite locally. The job does not wait for an answer, so the invite is left pending.
 */
package app.chat2

import android.util.Base64
import app.logging.AppLogger
import app.signal.PairInviteMessage
import kotlinx.coroutines.delay

class InviteByUserIdJob(
    private val viewModel: PairingViewModel,
    private val input: String,
) {
    suspend fun run() {
        viewModel.updateCanSubmit()
        if (!viewModel.canSubmitState.value) {
            viewModel.statusState.value = "Set your name and photo in Profile first"
            return
        }
        // This is a var because an entry without the prefix is replaced below by a resolved or
        // prefixed id.
        var target = input.trim()
        if (target.isEmpty()) {
            viewModel.statusState.value = "Enter their User ID or username"
            return
        }
        viewModel.connectingState.value = true
        viewModel.connectedKeyState.value = null
        viewModel.statusState.value = "Connecting signaling…"
        val self = viewModel.localPeerIdState.value
        if (!self.isBlank()) {
            viewModel.webRtc.localUserId = self
        }
        // Wait up to about four seconds for the signaling connection.
        var waited = 0
        // The loop polls every 100 ms for at most 40 rounds, 40 × 100 = 4000 ms, and exits early
        // as soon as connected turns true.
        while (!viewModel.signalingClient.connected && waited < 40) {
            delay(100)
            waited++
        }
        if (!viewModel.signalingClient.connected) {
            viewModel.statusState.value = "Signaling offline – check internet / license"
            viewModel.connectingState.value = false
            return
        }
        // A target starting with "user-" skips lookup. Otherwise a lookup hit with a non-blank
        // userId replaces it, and a miss becomes "user-" plus the text, for example "abc" becomes
        // "user-abc".
        if (!target.startsWith("user-")) {
            viewModel.statusState.value = "Looking up username…"
            val looked = viewModel.signalingClient.lookupEmail(target)
            if (looked != null && !looked.userId.isBlank()) {
                target = looked.userId
                viewModel.statusState.value =
                    "Found $target${if (looked.online) " (online)" else " (offline – invite queued)"}"
            } else {
                target = "user-$target"
                viewModel.statusState.value = "Using User ID $target"
            }
        }
        // The comparison runs after resolving, so entering your own name or bare id is also
        // caught.
        if (target == viewModel.localPeerIdState.value) {
            viewModel.statusState.value = "That is your own account"
            viewModel.connectingState.value = false
            return
        }
        viewModel.statusState.value = "Creating secure invite…"
        val offerResult = viewModel.webRtc.createManualOffer(viewModel.peerState.value)
        offerResult.onFailure { err ->
            viewModel.statusState.value = "Offer failed: ${err.message}"
            viewModel.connectingState.value = false
            return
        }
        val offerPayload = viewModel.buildLocalOffer(offerResult.getOrThrow())
        val myPhotoB64 = app.chat.UserProfileStore.loadSelfAvatar(viewModel.profileStore)?.let {
            Base64.encodeToString(it, Base64.NO_WRAP)
        }
        // The display name falls back to the profile name when the offer payload has none, and the
        // avatar is included only if one loads.
        val invite = PairInviteMessage(
            viewModel.localPeerIdState.value,
            target,
            offerPayload.sdp,
            offerPayload.publicKey,
            offerPayload.fingerprint,
            offerPayload.displayName ?: viewModel.profileStore.profileFlow.value.displayName,
            myPhotoB64,
        )
        viewModel.signalingClient.send(invite)
        // peerId is set to the target right after sending, before any reply arrives.
        viewModel.peerId = target
        // The target is passed for both arguments, and a persist failure is only logged while the
        // invite stays sent.
        try {
            viewModel.inviteRepository.sendPairInvite(target, target)
        } catch (e: Exception) {
            AppLogger.i("persist sent pair invite", e)
        }
        viewModel.statusState.value = "Invite sent to $target – see Invites on home (Pending)"
        viewModel.connectingState.value = false
    }
}
