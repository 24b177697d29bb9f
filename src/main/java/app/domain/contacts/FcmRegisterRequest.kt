/*
 * Sends one push-registration record as a JSON POST and logs the resulting HTTP status. Callers
 * get nothing back, because every failure is caught and logged here.
 */
package app.domain.contacts

import app.logging.AppLogger
import app.network.Endpoints
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

/** Posts the user's FCM token and its enabled flag to the push registration endpoint. */
internal class FcmRegisterRequest(
    private val userId: String,
    private val token: String,
    private val enabled: Boolean
) {
    suspend fun register() {
        try {
            val json = JSONObject()
                .put("userId", userId)
                .put("token", token)
                .put("enabled", enabled)
                .toString()
            val url = URL(Endpoints.url("https://push-backend.example/chat/api/fcm-register.php"))
            val conn = url.openConnection() as HttpURLConnection
            conn.requestMethod = "POST"
            conn.connectTimeout = 10000
            conn.readTimeout = 10000
            conn.doOutput = true
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // The status is read inside try so that the connection is disconnected even when
            // writing the body or reading the response throws.
            val code = try {
                conn.outputStream.use { it.write(json.toByteArray(Charsets.UTF_8)) }
                conn.responseCode
            } finally {
                conn.disconnect()
            }
            AppLogger.logger.info("FCM register HTTP $code enabled=$enabled")
        } catch (e: Exception) {
            // Any exception ends here, including a bad URL, an I/O error or a connect or read
            // timeout after 10000 ms, so register never throws into its coroutine.
            AppLogger.logger.error("FCM token register", t = e)
        }
    }
}
