package app.call

import app.signal.CallAnswerMessage
import app.signal.CallOfferMessage
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * The callee's SdpObserver for one offer: once the offer is applied it creates the answer, sets it
 * locally, and then sends it as the call_answer.
 */
class AnswerSdpObserver(
    val pc: PeerConnection,
    val controller: CallController,
    val offer: CallOfferMessage,
) : SdpObserver {
    // Null until the answer is created; onSetSuccess tells the two set steps apart by it.
    @Volatile private var answer: SessionDescription? = null

    override fun onSetSuccess() {
        val local = answer
        if (local == null) {
            // The remote offer is applied: queued candidates can go in, and the answer is made.
            controller.remoteDescriptionSet = true
            controller.flushPending()
            pc.createAnswer(this, MediaConstraints())
        } else {
            controller.send(CallAnswerMessage(controller.selfId(), offer.from, local.description))
        }
    }

    override fun onCreateSuccess(sdp: SessionDescription?) {
        if (sdp == null) {
            controller.fail("empty answer")
            return
        }
        answer = sdp
        pc.setLocalDescription(this, sdp)
    }

    override fun onCreateFailure(error: String?) {
        controller.fail(error)
    }

    override fun onSetFailure(error: String?) {
        controller.fail(error)
    }
}
