/*
 * Reports the local user id and a fixed version to the backend in one JSON POST, and skips blank
 * ids. Any failure is logged and swallowed, so the calling coroutine keeps running.
 */
package app.signal

import app.logging.AppLogger
import app.network.Endpoints
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

internal class HelloPostLambda(private val client: SignalClient) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val userId = client.localId
        if (userId.isBlank()) return
        try {
            val payload = JSONObject()
                .put("userId", userId)
                .put("versionCode", 365)
                .put("versionName", "365")
                .toString()
            val u = URL(Endpoints.url("https://chat-backend.example/chat/api/hello.php"))
            val c = u.openConnection() as HttpURLConnection
            c.requestMethod = "POST"
            c.connectTimeout = 8000
            c.readTimeout = 8000
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            try {
                c.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                // Opening the response stream sends the request and throws on an error status; the
                // body is discarded unread.
                c.inputStream?.close()
            } finally {
                // disconnect runs even when writing or reading throws, and the exception then
                // reaches the outer catch.
                c.disconnect()
            }
        } catch (e: Exception) {
            AppLogger.error(e, "hello version post")
        }
    }
}
