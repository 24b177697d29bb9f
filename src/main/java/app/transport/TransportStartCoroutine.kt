/*
 * Coroutine body that collects the transport's event flow with a PresenceTicker, suspending as
 * long as the flow keeps emitting.
 */
package app.transport

import kotlinx.coroutines.CoroutineScope

class TransportStartCoroutine(
    val transport: PeerTransport,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flowObj = transport.events.eventsFlow
        val listener = PresenceTicker(transport, 0)
        flowObj.collect(listener)
    }
}
