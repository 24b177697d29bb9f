/*
 * Turns signaling traffic into peer-connection actions on a PeerConnectionManager.
 * SignalingMessageHandler collects each SignalMessage. Offers are screened against live, fresh or
 * still-negotiating connections and against glare, then set on a new peer connection. Answers and
 * ICE candidates go to the existing connection, while Ready, presence and snapshot messages update
 * status and backoff maps or start offers. PeerOfflineHandler and WakeHandler collect streams of
 * peer ids: the first marks a peer offline with a 12 s offer backoff, and the second refreshes the
 * peer's channel or reconnects it. All three read and write the manager's shared per-peer maps and
 * sets.
 */
package app.rtc

import app.callback.SdpAnswerCallback
import app.logging.AppLogger
import app.signal.AnswerMessage
import app.signal.CallAnswerMessage
import app.signal.CallHangupMessage
import app.signal.CallIceMessage
import app.signal.CallOfferMessage
import app.signal.GroupInviteAcceptMessage
import app.signal.GroupInviteMessage
import app.signal.GroupInviteRejectMessage
import app.signal.GroupKeyAcceptMessage
import app.signal.GroupKeyOfferMessage
import app.signal.GroupKeyRejectMessage
import app.signal.GroupMetaUpdateMessage
import app.signal.HangupMessage
import app.signal.IceCandidateMessage
import app.signal.LookupEmailResultMessage
import app.signal.OfferMessage
import app.signal.PairAcceptMessage
import app.signal.PairInviteMessage
import app.signal.PairRejectMessage
import app.signal.PresenceMessage
import app.signal.PresenceQueryMessage
import app.signal.PresenceSnapshotMessage
import app.signal.ReadyMessage
import app.signal.SignalMessage
import app.transport.PresenceStatus
import kotlinx.coroutines.flow.FlowCollector
import org.webrtc.IceCandidate
import org.webrtc.PeerConnection
import org.webrtc.PeerConnection.IceConnectionState
import org.webrtc.PeerConnection.SignalingState
import org.webrtc.SessionDescription
import kotlin.jvm.internal.Ref

internal class SignalingMessageHandler(
    private val signaler: PeerConnectionManager,
) : FlowCollector<SignalMessage> {
    /**
     * Dispatches on message type. Pairing, group, group key, query, lookup and call messages are
     * accepted here but do nothing.
     */
    override suspend fun emit(msg: SignalMessage) {
        when (msg) {
            is OfferMessage -> {
                val remoteId = msg.from
                // Offers with a blank sender or our own id are dropped.
                if (remoteId.isBlank() || remoteId == signaler.localUserId) return
                if (signaler.isLive(remoteId)) {
                    AppLogger.logger.debug("handleOffer: DC live for $remoteId – ignore recover")
                    return
                }
                // With no local need for this peer, an offer within 60 s of our last answer time
                // is ignored. For example, an answer 20 s ago blocks it, while an answer 90 s ago,
                // or none at all (stored as 0), lets it through.
                if (!signaler.needsConnection(remoteId)) {
                    val lastAnswer = signaler.answerTimes[remoteId] ?: 0L
                    if (lastAnswer > 0L && System.currentTimeMillis() - lastAnswer < 60_000L) {
                        AppLogger.logger.info("handleOffer: ignore recover from $remoteId (no local need)")
                        return
                    }
                }
                // An open channel that still receives data keeps the offer out. A stale one is
                // disposed so that the offer replaces it.
                if (signaler.isChannelOpen(remoteId)) {
                    if (!signaler.isRxStale(remoteId)) {
                        AppLogger.logger.debug("handleOffer: DC open and fresh for $remoteId – ignore")
                        return
                    }
                    AppLogger.logger.warn("handleOffer: DC open but stale for $remoteId – accept new offer")
                    signaler.disposePeer(remoteId)
                }
                // holder goes to SdpCallback so later steps see the connection that survives this
                // screening. It is reset to null at every disposal below and finally set to the
                // new connection.
                val holder = Ref.ObjectRef<PeerConnection?>()
                val existing = signaler.peerConnections[remoteId]
                holder.element = existing
                // Reading the state can throw. A failure counts as no state and falls into the
                // else branch.
                val state = try {
                    existing?.signalingState()
                } catch (_: Exception) {
                    null
                }
                // A fresh offer time makes PeerOfflineHandler and a presence OFFLINE skip this
                // peer's backoff for the next 30 s. Clearing the backoff here reflects that the
                // peer just reached us.
                signaler.lastOfferTimes[remoteId] = System.currentTimeMillis()
                signaler.signalingBackoffUntil.remove(remoteId)
                signaler.signalingStatus[remoteId] = "ONLINE"
                AppLogger.logger.info("handleOffer from=$remoteId state=$state")
                when (state) {
                    // Glare, where both sides have offered. The designated offerer keeps its own
                    // offer while it is younger than shortCooldownMs, and a missing send time
                    // counts as age 0. An older offer, the answerer side, or a peer in
                    // takeoverPeers yields and disposes the local connection.
                    SignalingState.HAVE_LOCAL_OFFER -> {
                        val weTookOver = remoteId in signaler.takeoverPeers
                        if (signaler.isOffererFor(remoteId) && !weTookOver) {
                            val sinceOffer = (signaler.offerSentAt[remoteId] ?: 0L).let {
                                if (it > 0L) System.currentTimeMillis() - it else 0L
                            }
                            val yieldAfter = signaler.shortCooldownMs
                            if (sinceOffer < yieldAfter) {
                                AppLogger.logger.info(
                                    "Glare: we are offerer – keep local offer (age=${sinceOffer}ms)"
                                )
                                return
                            }
                            AppLogger.logger.warn(
                                "Glare yield after ${sinceOffer}ms – accept remote offer from $remoteId"
                            )
                        } else {
                            AppLogger.logger.info(
                                "Glare: answerer drops local offer, accepts remote from $remoteId"
                            )
                        }
                        signaler.disposePeer(remoteId)
                        holder.element = null
                    }
                    // We already hold a remote offer. A repeat offer within 10 s of the connect
                    // start is dropped; after that the connection is treated as stuck and rebuilt.
                    SignalingState.HAVE_REMOTE_OFFER -> {
                        val age = signaler.timeSinceConnectStart(remoteId)
                        if (age < 10_000L) {
                            AppLogger.logger.info("handleOffer: already answering $remoteId")
                            return
                        }
                        AppLogger.logger.warn("handleOffer: answer stuck ${age}ms – accept new offer")
                        signaler.disposePeer(remoteId)
                        holder.element = null
                    }
                    else -> {
                        if (existing != null) {
                            val iceNow = try {
                                existing.iceConnectionState()
                            } catch (_: Exception) {
                                null
                            }
                            if (iceNow == IceConnectionState.CONNECTED ||
                                iceNow == IceConnectionState.COMPLETED
                            ) {
                                AppLogger.logger.info("handleOffer: ICE $iceNow – keep PC")
                                return
                            }
                            if (iceNow == IceConnectionState.CHECKING) {
                                val age = signaler.timeSinceConnectStart(remoteId)
                                if (age < 10_000L) {
                                    AppLogger.logger.info("handleOffer: ICE CHECKING age=${age}ms – keep")
                                    return
                                }
                                AppLogger.logger.warn(
                                    "handleOffer: ICE CHECKING stuck ${age}ms – accept new offer"
                                )
                            }
                            signaler.disposePeer(remoteId)
                            holder.element = null
                        }
                    }
                }
                // If createPeerConnection returns null, the offer is abandoned. Otherwise the
                // remote offer SDP is set on the new connection, and the remaining steps run in
                // SdpCallback.
                val pc =
                    signaler.createPeerConnection(remoteId) ?: return
                holder.element = pc
                val desc = SessionDescription(
                    SessionDescription.Type.OFFER,
                    msg.sdp
                )
                pc.setRemoteDescription(
                    SdpCallback(holder, signaler, remoteId, 1),
                    desc
                )
            }

            is AnswerMessage -> {
                val peerId = msg.from
                // An answer from a sender with no connection has nothing to apply to and is only
                // logged.
                val pc = signaler.peerConnections[peerId] ?: run {
                    AppLogger.logger.warn("handleAnswer: no PC for $peerId")
                    return
                }
                val state =
                    try {
                        pc.signalingState()
                    } catch (_: Exception) {
                        null
                    }
                AppLogger.logger.info("handleAnswer from=$peerId state=$state")
                // The answer is applied only while our local offer is outstanding. In STABLE there
                // is no offer to answer, and any other state, including an unreadable one, is
                // logged and ignored.
                when (state) {
                    SignalingState.HAVE_LOCAL_OFFER -> {
                        val answer = SessionDescription(
                            SessionDescription.Type.ANSWER,
                            msg.sdp
                        )
                        pc.setRemoteDescription(
                            SdpAnswerCallback(signaler, 10, msg),
                            answer
                        )
                    }
                    SignalingState.STABLE -> {
                        AppLogger.logger.info("Ignore remote answer for $peerId – already STABLE")
                    }
                    else -> {
                        AppLogger.logger.warn("Ignore remote answer for $peerId in state $state")
                    }
                }
            }

            is IceCandidateMessage -> {
                // Candidates for a peer with no connection are dropped, not queued.
                val pc = signaler.peerConnections[msg.from] ?: return
                pc.addIceCandidate(
                    IceCandidate(
                        msg.sdpMid,
                        msg.sdpMLineIndex,
                        msg.candidate
                    )
                )
                // A sender's first candidate stores 1 in staleMarks. Later candidates combine the
                // stored value with 1 through the merge function, and the log shows the result
                // with the candidate text cut to 64 characters.
                signaler.staleMarks.merge(msg.from, 1) { a, b -> BinaryOp(0)(a, b) as Int }
                val count = signaler.staleMarks[msg.from]
                val candShort = msg.candidate.take(64)
                AppLogger.logger.info("Remote ICE ${msg.from} n=$count $candShort")
            }

            is HangupMessage -> signaler.disposePeer(msg.from)

            is PairInviteMessage, is PairAcceptMessage, is PairRejectMessage -> Unit
            is GroupInviteMessage,
            is GroupInviteAcceptMessage,
            is GroupInviteRejectMessage -> Unit

            is ReadyMessage -> {
                val remoteId = msg.from
                // Ready from ourselves, from a blank id, or from a peer with an open channel needs
                // no action. Otherwise the backoff is cleared because the peer is reachable.
                if (remoteId.isBlank() || remoteId == signaler.localUserId) return
                if (signaler.isChannelOpen(remoteId)) return
                signaler.signalingBackoffUntil.remove(remoteId)
                // A deferred or pending offer will still go out, so a second one is not started.
                if (signaler.isDeferred(remoteId) || signaler.isOfferPending(remoteId)) {
                    AppLogger.logger.info("Signaling: peer ready $remoteId – keep existing offer")
                    return
                }
                // If the other side is the designated offerer yet reports Ready, we take over.
                // Adding the peer to takeoverPeers later makes our side yield in glare, and
                // connectTo starts the offer.
                if (!signaler.isOffererFor(remoteId)) {
                    AppLogger.logger.warn("Signaling: offerer $remoteId sent Ready – we offer")
                    signaler.takeoverPeers.add(remoteId)
                    signaler.connectTo(remoteId, key = false)
                    return
                }
                AppLogger.logger.info("Signaling: peer ready $remoteId – offer now")
                // As the offerer, we mark the peer as needing a channel and as desired, lift its
                // cooldown, and request a connection with key set.
                signaler.needsChannel.add(remoteId)
                signaler.desiredPeers.add(remoteId)
                signaler.cooldownUntil.remove(remoteId)
                signaler.requestConnection(remoteId, key = true)
            }

            is PresenceMessage -> {
                val peerId = msg.from
                if (peerId.isBlank() || peerId == signaler.localUserId) return
                // Status is upper-cased, so "online" and "ONLINE" match. Unknown values are stored
                // but leave the backoff untouched.
                val status = msg.status.uppercase()
                signaler.signalingStatus[peerId] = status
                when (status) {
                    "ONLINE" -> signaler.signalingBackoffUntil.remove(peerId)
                    "OFFLINE" -> {
                        // OFFLINE starts an 8 s offer backoff only when the peer's recorded offer
                        // time is missing or over 30 s old. For example, an offer recorded 10 s
                        // ago leaves the backoff as it is.
                        val lastOffer = signaler.lastOfferTimes[peerId] ?: 0L
                        if (lastOffer == 0L || System.currentTimeMillis() - lastOffer > 30_000L) {
                            signaler.signalingBackoffUntil[peerId] = System.currentTimeMillis() + 8_000L
                        }
                    }
                    "AWAY" -> signaler.signalingBackoffUntil.remove(peerId)
                    else -> Unit
                }
            }

            is PresenceSnapshotMessage -> {
                // Each listed peer, except blank ids and ourselves, is marked ONLINE and cleared
                // of backoff. Peers absent from the snapshot keep their previous status.
                msg.peers.forEach { peerId ->
                    if (peerId.isBlank() || peerId == signaler.localUserId) return@forEach
                    signaler.signalingStatus[peerId] = "ONLINE"
                    signaler.signalingBackoffUntil.remove(peerId)
                }
            }

            is PresenceQueryMessage,
            is GroupMetaUpdateMessage,
            is GroupKeyOfferMessage,
            is GroupKeyAcceptMessage,
            is GroupKeyRejectMessage,
            is LookupEmailResultMessage,
            is CallOfferMessage,
            is CallAnswerMessage,
            is CallIceMessage,
            is CallHangupMessage,
            -> Unit
        }
    }
}

/**
 * Collects ids of peers reported offline. A peer is marked OFFLINE unless recent offer activity,
 * an open channel, or ICE that is connected, NEW or CHECKING shows it is reachable or may still
 * recover.
 */
internal class PeerOfflineHandler(
    private val signaler: PeerConnectionManager,
) : FlowCollector<String> {
    override suspend fun emit(peerId: String) {
        if (peerId.isBlank() || peerId == signaler.localUserId) return
        val now = System.currentTimeMillis()
        val lastOffer = signaler.lastOfferTimes[peerId] ?: 0L
        if (lastOffer > 0L && now - lastOffer < 30_000L) {
            AppLogger.logger.debug("peer_offline $peerId ignored – recent offer/ICE")
            return
        }
        if (signaler.isChannelOpen(peerId) || signaler.isIceConnected(peerId)) return
        val ice =
            try {
                signaler.peerConnections[peerId]?.iceConnectionState()
            } catch (_: Exception) {
                null
            }
        // A connection still negotiating may recover without signaling
        if (ice == IceConnectionState.CHECKING || ice == IceConnectionState.NEW) {
            AppLogger.logger.debug("peer_offline $peerId ignored – ICE $ice")
            return
        }
        // The backoff runs until now plus 12000 ms. A failure while recording presence is
        // swallowed, so the status and backoff set above remain.
        signaler.signalingStatus[peerId] = "OFFLINE"
        signaler.signalingBackoffUntil[peerId] = now + 12_000L
        try {
            signaler.peerActivityBus.recordPresence(peerId, PresenceStatus.OFFLINE)
        } catch (_: Exception) {
        }
        // A pending offer is held for pendingOfferTimeoutMs instead of being dropped.
        if (signaler.isOfferPending(peerId)) {
            signaler.deferredUntil[peerId] = System.currentTimeMillis() + signaler.pendingOfferTimeoutMs
            AppLogger.logger.info("Signaling peer_offline $peerId – keep queued offer, UI offline")
        } else {
            AppLogger.logger.info("Signaling unreachable $peerId – suppress offers 12s")
        }
    }
}

/**
 * Collects ids of peers that sent a wake and starts keepalive. A peer with an open, fresh channel
 * only triggers a poll of channel states; any other peer gets a connection request unless an offer
 * is already pending.
 */
internal class WakeHandler(
    private val signaler: PeerConnectionManager,
) : FlowCollector<String> {
    override suspend fun emit(peerId: String) {
        if (peerId.isBlank() || peerId == signaler.localUserId) return
        AppLogger.logger.info("Wake from $peerId – refresh DC")
        // putIfAbsent only creates a 0 entry for a peer with no recorded wake time and never
        // overwrites an existing one.
        signaler.lastWakeTimes.putIfAbsent(peerId, 0L)
        signaler.startKeepAlive()
        if (signaler.isChannelOpen(peerId) && !signaler.isRxStale(peerId)) {
            signaler.pollChannelStates()
        } else if (!signaler.isOfferPending(peerId)) {
            signaler.requestConnection(peerId, key = false)
        }
    }
}
