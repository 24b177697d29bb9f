/*
 * Sends a pairing request to a peer as a JSON POST on port 38479 and reports the outcome as a
 * Result. The work runs on the IO dispatcher. Connection errors, unreadable replies and declined
 * invites all come back as failures instead of being thrown.
 */
package app.domain.notify

import app.chat.ui.PairResponseParser
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets

class PairingService {
    suspend fun requestPair(
        ip: String,
        request: PairRequest,
    ): Result<PairResponse> = withContext(Dispatchers.IO) {
        try {
            val host = ip.trim()
                .removePrefix("http://")
                .removePrefix("https://")
                .removeSuffix("/")
                .removeSuffix(":")
            val urlStr = "http://${host}:38479/pair"
            val url = URL(urlStr)
            AppLogger.instance.e("IpPairClient POST $url from=${request.fromUserId}")

            val conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12_000
                // Waits up to 95 seconds for the reply, much longer than the 12-second limit for
                // connecting.
                readTimeout = 95_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
            }
            val (code, body) = try {
                conn.outputStream.use { it.write(request.toJson().toByteArray(StandardCharsets.UTF_8)) }
                val responseCode = conn.responseCode
                // A non-2xx reply is read from the error stream. If that stream is null, the body
                // becomes an empty string.
                val text = (if (responseCode in 200..299) conn.inputStream else conn.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)
                    ?.use { it.readText() }
                    .orEmpty()
                responseCode to text
            } finally {
                conn.disconnect()
            }

            // When the body cannot be parsed, the failure message includes the HTTP code.
            val resp = PairResponseParser.parse(body)
                ?: return@withContext Result.failure(IllegalStateException("Bad response ($code)"))
            // A reply that parses but is not accepted fails with the server's error, or with
            // "Invite declined" if it sent none.
            if (!resp.accepted) {
                return@withContext Result.failure(
                    IllegalStateException(resp.error ?: "Invite declined"),
                )
            }
            Result.success(resp)
        } catch (e: Exception) {
            AppLogger.instance.d("IpPairClient failed", e)
            Result.failure(e)
        }
    }
}
