package app.transport

import app.call.EventHandler

/**
 * Collects the signaling events and hands each one to [EventHandler].
 */
internal suspend fun ChannelSetupJob(owner: ContactInviteManager) {
    // Suspends until the flow ends; events are handled one at a time, in order.
    owner.signaling.signalEvents.collect {
        EventHandler(owner, it)
    }
}
