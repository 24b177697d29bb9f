/*
 * Coroutine body that flushes whatever is queued for one peer through the given GroupManager.
 */
package app.transport

import kotlinx.coroutines.CoroutineScope

class PeerTransportCoroutine(
    val transport: GroupManager,
    val peerId: String,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        transport.flushQueued(peerId)
    }
}
