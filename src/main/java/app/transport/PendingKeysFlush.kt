/*
 * On each emission of the open-peer map, sends the local public-key handshake to every open peer
 * still in pendingKeys; a peer leaves the set only after a successful send, so failures retry next
 * emission.
 */
package app.transport

import java.util.concurrent.ConcurrentHashMap

suspend fun ProfileSyncService.pendingKeysFlush(pendingKeys: ConcurrentHashMap.KeySetView<String, Boolean>) {
    webRtc.peerOpenStateView.stateFlow.collect { openMap ->
        for (id in openMap.keys.toList()) {
            try {
                if (!pendingKeys.contains(id)) continue
                if (transportManager.trySendLive(id, WireFormat.encodeHandshake(HANDSHAKE_PREFIX, profileStore.getOrCreatePublicKey())).isSuccess)
                    pendingKeys.remove(id)
            } catch (_: Exception) {}
        }
    }
}
