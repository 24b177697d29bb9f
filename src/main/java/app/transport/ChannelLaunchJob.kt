/*
 * Passes each nearby state-flow value to a StateCollector built with selector 2.
 */
package app.transport

class ChannelLaunchJob(private val service: PeerTransport) {
    suspend fun run() {
        service.nearby.stateFlow.collect(StateCollector(service, 2))
    }
}
