/*
 * Suspends while collecting signaling presence updates, handing each one to PresenceLogger.
 */
package app.transport

class DeliveryStartJob(private val ipTransport: IpTransport) {
    suspend fun run() {
        ipTransport.signaling.presence
            .collect(PresenceLogger)
    }
}
