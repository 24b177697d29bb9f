/*
 * Handles WebRTC peer-connection callbacks for a single peer and ignores any callback whose
 * generation no longer matches the manager's current attempt number in connectionAttempts.
 * Matching events update shared manager state: the channel-state flow, connect timing, retry
 * windows, failure counts and offer timestamps. ICE state changes choose between recovery, backoff
 * reconnection and disposal. The ids "manual-offer" and "remote-peer" get cleanup-only handling.
 * Gathered candidates go out through the signaling client and, when the peer's data channel is
 * open, over that channel too.
 */
package app.rtc

import app.logging.AppLogger

import app.signal.IceCandidateMessage
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver
import java.nio.ByteBuffer

/**
 * PeerConnection.Observer for one peer; events from a stale connection generation are ignored.
 */
class IceObserver(
    private val manager: PeerConnectionManager,
    private val peerId: String,
    private val generation: Int,
) : PeerConnection.Observer {

    override fun onSignalingChange(state: PeerConnection.SignalingState?) {}

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        // A missing entry also counts as stale, so late events from a replaced or removed
        // connection cannot change the newer attempt's state.
        if (manager.connectionAttempts[peerId] == null || manager.connectionAttempts[peerId] != generation) {
            AppLogger.d("ICE ignore stale gen=$generation current=${manager.connectionAttempts[peerId]} $peerId -> $state")
            return
        }
        AppLogger.i("ICE connection $peerId -> $state")
        // Builds a new map instead of changing the old one, so the flow emits a changed value; the
        // entry for this peer is overwritten each time.
        manager.channelStateFlow.value =
            manager.channelStateFlow.value + (peerId to (state?.name ?: "null"))
        if (state == PeerConnection.IceConnectionState.CHECKING) {
            // putIfAbsent keeps the time of the first CHECKING event, and any other state clears
            // it.
            manager.connectStartedAt.putIfAbsent(peerId, System.currentTimeMillis())
        } else {
            manager.connectStartedAt.remove(peerId)
        }
        if (state == PeerConnection.IceConnectionState.CLOSED) {
            manager.promoteNextFromFifo(peerId)
            AppLogger.w("ICE CLOSED for $peerId")
            if (peerId != "manual-offer" && peerId != "remote-peer") {
                // When no valid TURN credentials exist, the code refreshes them instead of
                // scheduling recovery.
                if (!manager.turnCredentialRepository.hasValidTurnCredentials()) manager.refreshTurnCredentials()
                else manager.scheduleIceRecovery("ice-closed", 12L)
            }
        }
        if (state == PeerConnection.IceConnectionState.FAILED) {
            if (peerId != "manual-offer" && peerId != "remote-peer") {
                AppLogger.e("ICE FAILED for $peerId – attempting recovery")
                if (!peerId.isBlank() && !PeerConnectionManager.isManualPeer(peerId)) {
                    val now = System.currentTimeMillis()
                    // A failure that arrives before the stored retry time is dropped, so only one
                    // reconnect is pending per window.
                    if (now >= (manager.retryAfterTimes[peerId] ?: 0L)) {
                        val count = (manager.pendingAcks[peerId] ?: 0L).toInt()
                        // The backoff comes from the stored failure count: 0 gives 2 s, then the
                        // count becomes 1 and the next failure waits 8 s, then 30 s, and from the
                        // fourth failure on 120 s.
                        val delayMs = when (count) { 0 -> 2_000L; 1 -> 8_000L; 2 -> 30_000L; else -> 120_000L }
                        // When the manager has no work needing this peer, the peer is disposed
                        // instead of reconnected.
                        if (!manager.needsConnection(peerId)) {
                            AppLogger.d("ICE failed $peerId – no queued work, no new PC")
                            manager.disposePeer(peerId)
                        } else {
                            manager.pendingAcks[peerId] = (count + 1).toLong()
                            manager.retryAfterTimes[peerId] = now + delayMs
                            // After the delay, the reconnect is requested only if the manager
                            // still holds a connection for this peer.
                            manager.scope.launch { delay(delayMs); if (manager.peerConnections.containsKey(peerId)) manager.requestConnection(peerId, key = true) }
                        }
                    }
                }
            } else {
                AppLogger.w("ICE FAILED for temp $peerId – cleanup only")
                // A temporary peer is disposed only when some data channel is still live;
                // otherwise the general recovery is scheduled.
                if (manager.hasLiveDataChannel()) manager.disposePeer(peerId)
                else manager.scheduleIceRecovery("ice-failed-temp", 12L)
            }
        }
        if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
            if (peerId != "manual-offer" && peerId != "remote-peer") {
                AppLogger.w("ICE DISCONNECTED for $peerId – schedule recovery if stays down")
                manager.scheduleIceRecovery("ice-disconnected", 12L)
            } else {
                AppLogger.d("ICE DISCONNECTED temp $peerId – ignore")
            }
        }
        if (state == PeerConnection.IceConnectionState.CONNECTED || state == PeerConnection.IceConnectionState.COMPLETED) {
            manager.offerSentAt.remove(peerId)
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {}

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
        if (manager.connectionAttempts[peerId] == null || manager.connectionAttempts[peerId] != generation) return
        AppLogger.i("ICE gathering $peerId -> $state")
        if (state == PeerConnection.IceGatheringState.COMPLETE) {
            // remove-then-invoke runs the pending callback at most once per peer, even if COMPLETE
            // is reported again.
            manager.pendingCallbacks.remove(peerId)?.invoke()
        }
    }

    override fun onIceCandidate(candidate: IceCandidate?) {
        if (candidate == null) return
        if (manager.connectionAttempts[peerId] == null || manager.connectionAttempts[peerId] != generation) return
        // Padding the SDP with spaces lets " typ X " match as whole tokens, even at the ends of
        // the string.
        val type = when {
            " ${candidate.sdp} ".contains(" typ relay ")  -> "relay(TURN)"
            " ${candidate.sdp} ".contains(" typ srflx ")  -> "srflx(STUN)"
            " ${candidate.sdp} ".contains(" typ host ")   -> "host"
            else -> "other"
        }
        AppLogger.i("ICE candidate $peerId type=$type sdp=${candidate.sdp.take(80)}")
        manager.signalingClient.send(
            IceCandidateMessage(candidate.sdpMLineIndex, manager.signalingClient.localId, peerId, candidate.sdp, candidate.sdpMid)
        )
        val dc = manager.dataChannels[peerId]
        if (dc != null && dc.state() == DataChannel.State.OPEN) {
            try {
                // A null sdpMid is sent as an empty string.
                val json = JSONObject().put("sdpMid", candidate.sdpMid ?: "").put("sdpMLineIndex", candidate.sdpMLineIndex).put("candidate", candidate.sdp)
                // The manager's answer prefix bytes go in front of the UTF-8 JSON, and the buffer
                // is sent as non-binary.
                dc.send(DataChannel.Buffer(ByteBuffer.wrap(manager.answerPrefixBytes + json.toString().toByteArray(Charsets.UTF_8)), false))
                AppLogger.d("ICE trickle over DC → $peerId")
            } catch (e: Exception) { AppLogger.i("ICE trickle send failed", e) }
        }
    }

    override fun onAddStream(stream: MediaStream?) {}
    override fun onRemoveStream(stream: MediaStream?) {}
    override fun onDataChannel(dataChannel: DataChannel?) {
        // Channels opened by the remote side are bound only for the current generation.
        if (manager.connectionAttempts[peerId] == null || manager.connectionAttempts[peerId] != generation) return
        if (dataChannel != null) manager.bindDataChannel(peerId, dataChannel)
    }
    override fun onRenegotiationNeeded() {}
    override fun onAddTrack(rtpReceiver: RtpReceiver?, mediaStreams: Array<out MediaStream?>?) {}
    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate?>?) {}
}
