package app.transport

import kotlinx.coroutines.CoroutineScope

/**
 * Sends our profile once to every peer whose data channel opens; a peer whose channel closes is
 * forgotten, so it gets the profile again on its next open.
 */
class PeerProfileCoroutine(
    val service: ProfileSyncService,
    val announcedPeers: MutableSet<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        service.webRtc.peerOpenState.collect { open ->
            for ((peerId, isOpen) in open) {
                if (PeerConnectionManagerIds.isTemporary(peerId)) continue
                if (!isOpen) {
                    announcedPeers.remove(peerId)
                } else if (announcedPeers.add(peerId)) {
                    service.profilePublish(peerId)
                }
            }
        }
    }
}

/** Ids that stand for a manual connection before the peer's id is known. */
internal object PeerConnectionManagerIds {
    fun isTemporary(peerId: String) = peerId in IpTransport.reservedPeerIds || peerId.isBlank()
}
