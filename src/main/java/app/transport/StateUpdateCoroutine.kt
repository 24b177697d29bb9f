package app.transport

import kotlinx.coroutines.CoroutineScope

/** Coroutine body that runs a forced state update for [peerId] on [manager]. */
internal fun stateUpdateBlock(manager: TransportManager, peerId: String): suspend CoroutineScope.() -> Unit = {
    manager.updateState(peerId, true)
}
