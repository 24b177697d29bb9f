/*
 * Sends a JSON ping with the local id every 25 seconds while the client stays connected.
 */
package app.signal

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.json.JSONObject

internal class PingLambda(private val client: SignalClient) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (client.connected) {
            delay(25_000)
            // Rechecked after the delay, so no ping goes out on a connection that closed while
            // waiting.
            if (!client.connected) break
            try {
                val ping = JSONObject()
                    .put("type", "ping")
                    .put("from", client.localId)
                client.socket?.send(ping.toString())
            } catch (e: Exception) {
                // a failed ping is skipped; the next one is sent after the delay
            }
        }
    }
}
