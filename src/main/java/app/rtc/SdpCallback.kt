package app.rtc

import app.logging.AppLogger

import kotlin.jvm.internal.Ref
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

/**
 * SdpObserver for answering a remote offer: kind 0 sets the created answer as local description,
 * any other kind creates the answer once the remote offer has been set.
 */
class SdpCallback(
    private val holder: Ref.ObjectRef<PeerConnection?>,
    private val manager: PeerConnectionManager,
    private val peerId: String,
    private val kind: Int,
) : SdpObserver {

    /**
     * Only kind 0 creates an SDP, so only kind 0 logs create failures.
     */
    override fun onCreateFailure(error: String?) {
        when (kind) {
            0 -> AppLogger.e("createAnswer failed: $error")
            else -> {}
        }
    }

    /**
     * Only kinds other than 0 set a description here, so only they log set failures.
     */
    override fun onSetFailure(error: String?) {
        when (kind) {
            0 -> {}
            else -> AppLogger.e("setRemote offer failed: $error")
        }
    }

    override fun onCreateSuccess(description: SessionDescription?) {
        when (kind) {
            0 -> {
                // A null answer is dropped. A non-null answer becomes the local description,
                // reported through SdpResultObserver with kind 1.
                if (description != null) holder.element?.setLocalDescription(
                    SdpResultObserver(manager, peerId, description, 1), description
                )
            }
            else -> {}
        }
    }

    override fun onSetSuccess() {
        // Once the remote offer is set, an answer is created with a kind-0 callback that shares
        // the same holder.
        when (kind) {
            0 -> {}
            else -> holder.element?.createAnswer(SdpCallback(holder, manager, peerId, 0), MediaConstraints())
        }
    }
}
