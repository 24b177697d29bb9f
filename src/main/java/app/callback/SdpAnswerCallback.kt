package app.callback

import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.AnswerMessage
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * Result of setting a peer's answer as the remote description on the offering side: on success the
 * answer time and the start of the connection attempt are recorded, which the CHECKING grace in
 * connectTo and healOfflinePeers reads.
 */
class SdpAnswerCallback(
    private val manager: PeerConnectionManager,
    private val kind: Int,
    private val msg: AnswerMessage,
) : SdpObserver {
    override fun onCreateSuccess(desc: SessionDescription?) {}

    override fun onSetSuccess() {
        val now = System.currentTimeMillis()
        manager.answerTimes[msg.from] = now
        manager.connectStartedAt.putIfAbsent(msg.from, now)
        AppLogger.info("Remote answer applied from ${msg.from}")
    }

    override fun onCreateFailure(error: String?) {}

    override fun onSetFailure(error: String?) {
        AppLogger.error("setRemote answer failed from ${msg.from}: $error")
    }
}
