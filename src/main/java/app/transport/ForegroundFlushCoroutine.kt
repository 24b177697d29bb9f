/*
 * Coroutine body that runs one sweep of the service's delivery watchdog queue. Any exception is
 * logged and kept inside this coroutine rather than rethrown.
 */
package app.transport

import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import si.privarex.securechat.transport.TransportForegroundService

class ForegroundFlushCoroutine(val service: TransportForegroundService) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val watchdog = service.deliveryWatchdog
            watchdog.sweepQueue()
        } catch (e: Exception) {
            AppLogger.error("FGS flush", e)
        }
    }
}
