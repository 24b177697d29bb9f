/*
 * Passes each IP reconnect-flow value to a StateCollector built with selector 1.
 */
package app.transport

class ServiceLaunchJob(private val service: PeerTransport) {
    suspend fun run() {
        service.ip.reconnectFlow.collect(StateCollector(service, 1))
    }
}
