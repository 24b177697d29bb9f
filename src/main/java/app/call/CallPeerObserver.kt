/*
 * Turns WebRTC peer-connection callbacks for one remote peer into calls on the shared
 * CallController. ICE candidates gathered on this device are sent to that peer as signaling
 * messages. ICE state changes drive the call: connected or completed marks it live, and failed
 * ends it. The other callbacks have no effect.
 */
package app.call

import app.signal.CallIceMessage
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import org.webrtc.RtpTransceiver
import org.webrtc.VideoTrack
import timber.log.Timber

class CallPeerObserver(val controller: CallController, val peerId: String) : PeerConnection.Observer {
    override fun onAddStream(stream: MediaStream?) {}

    override fun onAddTrack(receiver: RtpReceiver?, streams: Array<MediaStream>?) {
        if (receiver?.track() is VideoTrack) {
            // Remote video tracks need no extra handling here.
        }
    }

    override fun onDataChannel(channel: DataChannel?) {}

    override fun onIceCandidate(candidate: IceCandidate?) {
        // A null candidate has nothing to send, so it is dropped.
        if (candidate == null) {
            return
        }
        val selfId = controller.selfId()
        val sdp = candidate.sdp
        val sdpMid = candidate.sdpMid
        val sdpMLineIndex = candidate.sdpMLineIndex
        // The fields go out with this device's id as sender and peerId as recipient, in the
        // argument order the CallIceMessage constructor takes.
        controller.send(CallIceMessage(sdpMLineIndex, selfId, peerId, sdp, sdpMid))
    }

    override fun onIceCandidatesRemoved(candidates: Array<IceCandidate>?) {}

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        Timber.e("Call ICE ${peerId} -> ${state}")
        // Both states count as connected. They stop the ringtone, re-apply the speaker choice held
        // in the UI state, and switch the phase to IN_CALL.
        if (state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED) {
            controller.stopRingtone()
            controller.applySpeaker(controller.ui.value.speaker)
            // CONNECTED is often followed by COMPLETED, so the time is stamped only while it is
            // still 0, which keeps the first connection moment.
            if (controller.connectedAt == 0L) {
                controller.connectedAt = System.currentTimeMillis()
            }
            controller.setUi(controller.ui.value.copy(phase = CallStatus.IN_CALL, status = "In call"))
        }
        if (state == PeerConnection.IceConnectionState.FAILED) {
            controller.fail("Call failed")
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {}

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {}

    override fun onRemoveStream(stream: MediaStream?) {}

    override fun onRenegotiationNeeded() {}

    override fun onSignalingChange(state: PeerConnection.SignalingState?) {}

    override fun onTrack(transceiver: RtpTransceiver?) {
        val track = transceiver?.receiver?.track()
        if (track is VideoTrack) {
            // Remote video tracks need no extra handling here.
        }
    }
}
