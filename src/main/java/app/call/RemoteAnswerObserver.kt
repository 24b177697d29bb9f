package app.call

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * The app's SdpObserver for the callee's answer that PeerRunnable applies: kind 11 of
 * app/session/TaskHandler.java (a merged class that cannot compile as a whole), built here.
 */
class RemoteAnswerObserver(val target: CallController) : SdpObserver {
    override fun onCreateSuccess(sessionDescription: SessionDescription?) {}

    override fun onCreateFailure(str: String?) {}

    override fun onSetSuccess() {
        val callController = target
        callController.remoteDescriptionSet = true
        callController.flushPending()
        callController.setUi(callController.ui.value.copy(status = "Connecting"))
    }

    override fun onSetFailure(str: String?) {
        target.fail(str)
    }
}
