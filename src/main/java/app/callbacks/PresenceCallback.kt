package app.callbacks

import app.transport.PresenceStatus
import app.transport.ProfileSyncService

/** Told of each change of the local presence; announces it to signaling and to the peers. */
class PresenceCallback(
    private val service: ProfileSyncService,
    private val kind: Int,
) : (PresenceStatus) -> Unit {
    override fun invoke(status: PresenceStatus) {
        service.setStatus(status, notifyPeers = true)
    }
}
