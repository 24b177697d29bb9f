/*
 * Passes each IP connection-state value to a StateCollector built with selector 3.
 */
package app.transport

class ServiceStartJob(private val service: PeerTransport) {
    suspend fun run() {
        service.ip.connectionStateFlow.collect(StateCollector(service, 3))
    }
}
