package app.transport

import kotlinx.coroutines.CoroutineScope

/** Forgets what each peer was sent and sends the profile to every connected peer again. */
class ProfileRefreshCoroutine(val service: ProfileSyncService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.profilesByPeer.clear()
        for (peerId in service.transportManager.getPeerIds()) service.profilePublish(peerId)
    }
}
