/*
 * Waits delayMs, then calls connect unless the client was closed or is already connected.
 */
package app.signal

import app.logging.AppLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ReconnectLambda(
    private val delayMs: Long,
    private val attempt: Int,
    private val client: SignalClient,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        AppLogger.log("Signaling reconnect in ${delayMs}ms (attempt $attempt)")
        delay(delayMs)
        // These checks come after the delay, since the client's state may change while waiting.
        if (client.closed.get()) return
        if (client.connected) return
        if (client.connectionState.value == ConnectionState.CONNECTED) return
        client.connect()
    }
}
