package app.transport

import kotlinx.coroutines.CoroutineScope

/** Announces [status]; the peers hear it only with [notifyPeers]. */
class StatusUpdateCoroutine(
    val service: ProfileSyncService,
    val status: PresenceStatus,
    val notifyPeers: Boolean,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.presenceBroadcast(status, notifyPeers)
    }
}
