/*
 * Starts feeding transport events into the handler once: the first collect() claims the shared
 * started flag under sendMutex, and later calls return while it stays set.
 */
package app.chat

import app.logging.AppLogger
import kotlinx.coroutines.sync.withLock

/** Triggers the single collector once (idempotent). */
internal class IncomingMessageCollector(private val handler: IncomingMessageHandler) {

    suspend fun collect() {
        handler.sendMutex.withLock {
            if (handler.started) return
            handler.started = true
        }
        AppLogger.debug("IncomingMessageHandler single collector start")
        // Suspends for as long as the flow runs, passing each event to handleIncoming in arrival
        // order.
        handler.transportManager.eventsFlow.collect { event ->
            handler.handleIncoming(event)
        }
    }
}
