/*
 * Reacts to setting a local description by sending that description over signaling: kind 0 treats
 * desc as an offer, any other kind as an answer. Timing is recorded in shared maps on
 * PeerConnectionManager, which SignalingTask later reads.
 */
package app.rtc

import app.signal.AnswerMessage
import app.signal.OfferMessage
import app.logging.AppLogger
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

internal class SdpResultObserver(
    private val owner: PeerConnectionManager,
    private val id: String,
    private val desc: SessionDescription,
    private val kind: Int,
) : SdpObserver {
    /**
     * Create callbacks do nothing; only set results are handled here.
     */
    override fun onCreateSuccess(p0: SessionDescription?) {
        val k = kind
    }

    override fun onSetSuccess() {
        when (kind) {
            0 -> {
                val pm = owner
                // Send time is recorded first; SignalingTask compares it with staleOfferMs to
                // judge a pending offer stuck.
                pm.offerSentAt[id] = System.currentTimeMillis()
                pm.signalingClient.send(OfferMessage(from = pm.signalingClient.localId, to = id, sdp = desc.description))
                AppLogger.info("Offer sent to $id")
            }
            else -> {
                val pm = owner
                // Answering ends any offer this side had pending for the peer, so takeover,
                // offer-start and offer-sent entries are dropped before the answer goes out.
                pm.takeoverPeers.remove(id)
                pm.offerStartTimes.remove(id)
                pm.offerSentAt.remove(id)
                pm.signalingClient.send(AnswerMessage(from = pm.signalingClient.localId, to = id, sdp = desc.description))
                // putIfAbsent keeps an earlier connect start, while answerTimes is overwritten on
                // each answer.
                pm.connectStartedAt.putIfAbsent(id, System.currentTimeMillis())
                pm.answerTimes[id] = System.currentTimeMillis()
                AppLogger.info("Answer sent to $id")
            }
        }
    }

    override fun onCreateFailure(p0: String?) {
        val k = kind
    }

    override fun onSetFailure(error: String?) {
        when (kind) {
            0 -> AppLogger.error("setLocalDescription failed: $error")
            else -> AppLogger.error("setLocal answer failed: $error")
        }
    }

}
