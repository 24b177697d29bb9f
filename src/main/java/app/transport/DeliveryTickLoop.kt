/*
 * Waits three seconds, then invokes the optional session callback only when the data channel is
 * enabled, repeating while the scope stays active. The first call therefore comes after the first
 * delay, and a thrown exception is logged without ending the loop.
 */
package app.transport

import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class DeliveryTickLoop(private val service: PeerTransport) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            delay(3_000)
            if (!service.transportPreference.isDataChannelEnabled()) continue
            try {
                service.session?.invoke()
            } catch (e: Exception) {
                AppLogger.logger.error("delivery tick", e)
            }
        }
    }
}
