/*
 * Applies one incoming call-signaling message to the owning CallController's WebRTC peer
 * connection: kind 0 treats the payload as an answer, and any other kind treats it as an ICE
 * candidate. Both branches first check who sent the message.
 */
package app.call

import app.signal.CallAnswerMessage
import app.signal.CallIceMessage
import app.signal.SignalMessage
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

internal class PeerRunnable(
    private val owner: CallController,
    private val payload: SignalMessage,
    private val kind: Int,
) : Runnable {
    override fun run() {
        when (kind) {
            0 ->                 {
                    val answer = payload as CallAnswerMessage
                    // Only an answer from the peer in the current UI state stops the ringtone and
                    // becomes the remote description. RemoteAnswerObserver receives the outcome.
                    if (answer.from == (owner.ui.value).peerId) {
                        owner.stopRingtone()
                        owner.peerConnection?.setRemoteDescription(
                            RemoteAnswerObserver(owner),
                            SessionDescription(SessionDescription.Type.ANSWER, answer.sdp),
                        )
                    }
                }

            else ->                 {
                    val ice = payload as CallIceMessage
                    // A candidate is kept only if it comes from the UI peer or from the sender of
                    // the pending offer; any other sender's candidate is dropped.
                    if (ice.from != (owner.ui.value).peerId && ice.from != owner.pendingOffer?.from) return
                    val candidate = IceCandidate(ice.sdpMid, ice.sdpMLineIndex, ice.candidate)
                    // Queue candidates until the remote description has been applied
                    val peerConnection: PeerConnection? = owner.peerConnection
                    if (owner.remoteDescriptionSet && peerConnection != null) peerConnection.addIceCandidate(
                        candidate,
                    )
                    else owner.pendingIceCandidates.add(candidate)
                }
        }
    }
}
