/*
 * Runs the caller's side of offer setup as a chain of two instances of this one class. The
 * instance holding the PeerConnection gets the created offer and hands it to a new instance that
 * holds the description. That second instance reports the result of setting it locally. The
 * untyped fields take a different type in each kind, so every callback casts them according to
 * kind. Any create failure (kind 1) or set failure (either kind) ends in CallController.fail.
 */
package app.call

import app.logging.AppLogger
import app.signal.CallOfferMessage
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * The caller's SdpObserver (roles 0 and 1 of SdpObserverHolder, moved here): role 1 receives the
 * created offer and sets it locally, role 0 then sends it as the call_offer.
 */
internal class CallOfferObserver : SdpObserver {
    // Selects which of the behaviours below this instance has.
    private val kind: Int
    private val target: Any?
    private var payload: Any? = null
    /**
     * In kind 0 this holds the SessionDescription to send; in kind 1 it holds the PeerConnection.
     * In both kinds payload holds the callee's peer id.
     */
    private var source: Any? = null
    /**
     * Holds the constructor's video flag, which goes on into CallOfferMessage.
     */
    private var busy: Boolean = false

    constructor(owner: CallController, s: String, description: SessionDescription, video: Boolean) {
        this.kind = 0
        this.target = owner
        this.payload = s
        this.source = description
        this.busy = video
    }

    constructor(owner: CallController, pc: PeerConnection, peer: String, video: Boolean) {
        this.kind = 1
        this.target = owner
        this.source = pc
        this.payload = peer
        this.busy = video
    }

    override fun onCreateFailure(msg: String?) {
        when (this.kind) {
            0 -> {}
            else -> {
                (this.target as CallController).fail(msg)
            }
        }
    }

    override fun onCreateSuccess(sdp: SessionDescription?) {
        when (this.kind) {
            0 -> {}
            else -> {
                val n = this.target as CallController
                if (sdp == null) {
                    n.fail("empty offer")
                    return
                } else {
                    val s = this.payload as String
                    val b = this.busy
                    // The new kind 0 instance keeps this exact SDP, so it can send it once
                    // setLocalDescription succeeds.
                    val oVar = CallOfferObserver(n, s, sdp, b)
                    (this.source as PeerConnection).setLocalDescription(oVar, sdp)
                }
            }
        }
    }

    override fun onSetSuccess() {
        when (this.kind) {
            0 -> {
                val n = this.target as CallController
                val mRemotePeerId = n.selfId()
                val str = (this.source as SessionDescription).description
                val s = this.payload as String
                val isVideo = this.busy
                // The offer goes out only after it has been applied locally, because this branch
                // runs from onSetSuccess.
                n.send(CallOfferMessage(mRemotePeerId, s, str, isVideo))
                // CallUi has no error or connected flag; outgoing was set when the call started.
                n.setUi(
                    n.ui.value.copy(
                        status = "Ringing other phone"
                    )
                )
                AppLogger.e("Call offer sent to ${s} video=${isVideo} from=${n.selfId()}")
            }
            else -> {}
        }
    }

    override fun onSetFailure(msg: String?) {
        when (this.kind) {
            0 -> (this.target as CallController).fail(msg)
            else -> (this.target as CallController).fail(msg)
        }
    }
}
