/*
 * Routes pair invite, accept and reject messages from the signaling event flow to the matching
 * ContactInviteManager handler; other events are ignored.
 */
package app.transport

import app.logging.AppLogger
import app.signal.PairAcceptMessage
import app.signal.PairInviteMessage
import app.signal.PairRejectMessage

/**
 * Collects the signaling events and hands each pair message to the manager.
 */
internal suspend fun ChannelSetupJob(owner: ContactInviteManager) {
    owner.signalingClient.signalEvents.collect {
        // Catching per event keeps one failing handler from cancelling the whole collection.
        try {
            when (it) {
                is PairInviteMessage -> owner.handleReceived(it)
                is PairAcceptMessage -> owner.handleAccept(it)
                is PairRejectMessage -> owner.handleReject(it)
                else -> {}
            }
        } catch (e: Exception) {
            AppLogger.d("PairInviteManager handle", e)
        }
    }
}
