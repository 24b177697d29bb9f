package app.rtc

import app.logging.AppLogger
import kotlinx.coroutines.delay
import org.webrtc.PeerConnection

/**
 * Walks every known peer except the manual QR slots:
 * - HAVE_LOCAL_OFFER / HAVE_REMOTE_OFFER for at least staleOfferMs → the peer is disposed
 * - HAVE_LOCAL_OFFER younger than staleOfferMs → the peer is left alone
 * - every other peer that still needs a connection gets a new offer
 */
internal suspend fun PeerConnectionManager.recoverAfterNetworkChange() {
    val peerIds = peerConnections.keys.toList()
    for (peerId in peerIds) {
        // The manual QR slots are never disposed or re-offered here.
        if (peerId == "manual-offer" || peerId == "remote-peer") continue
        // A connection that throws or is absent gives a null state, which counts as neither stuck
        // nor pending.
        val state = try { peerConnections[peerId]?.signalingState() } catch (ignored: Exception) { null }
        // With no offerSentAt entry the age is the whole current time, so any offer state counts
        // as stale.
        val offerAge = System.currentTimeMillis() - (offerSentAt[peerId] ?: 0L)

        val isStuckOffer = state == PeerConnection.SignalingState.HAVE_LOCAL_OFFER &&
                offerAge >= staleOfferMs
        val isStuckAnswer = state == PeerConnection.SignalingState.HAVE_REMOTE_OFFER &&
                offerAge >= staleOfferMs

        // A young HAVE_REMOTE_OFFER is not skipped and may get a new offer below.
        if (isStuckOffer || isStuckAnswer) {
            AppLogger.warn("recover: clearing stuck $peerId state=$state age=$offerAge")
            disposePeer(peerId)
        } else if (state == PeerConnection.SignalingState.HAVE_LOCAL_OFFER) {
            // A recent local offer is still pending
            continue
        }
        // A disposed peer falls through here and is re-offered if it still needs a connection.
        if (!needsConnection(peerId)) continue

        AppLogger.info("recoverAfterNetworkChange re-offer $peerId")
        requestConnection(peerId, key = false)
        delay(300L) // small gap between consecutive offers
    }
}
