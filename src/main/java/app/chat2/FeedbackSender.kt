/*
 * Posts a user comment as a signed JSON request and throws when the response code is outside
 * 200..299. The comment is truncated and signed together with a seconds timestamp. It is then sent
 * with the profile's user id, display name and the app version, and the timestamp and hex
 * signature go in request headers.
 */
package app.chat2

import app.network.Endpoints
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import kotlin.text.Charsets

internal class FeedbackSender(
    private val message: String,
    private val session: SettingsViewModel,
) {
    suspend operator fun invoke() {
        // The same truncated text, at most 4000 characters, is both signed and sent as the comment
        // field, so the two always match.
        val safeComment = message.take(4000)
        val timestamp = (System.currentTimeMillis() / 1000L).toString()
        // The signed input is the Unix time in seconds, a dot, then the comment; for example, 100
        // seconds and "hi" give "100.hi".
        val signingInput = "$timestamp.$safeComment"
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec("YOUR_FEEDBACK_KEY".toByteArray(Charsets.UTF_8), "HmacSHA256"))
        // Each MAC byte becomes two lowercase hex digits; masking with 0xff turns a byte of -1
        // into "ff" instead of a sign-extended value.
        val signature = mac.doFinal(signingInput.toByteArray(Charsets.UTF_8)).joinToString("") { byte -> "%02x".format(byte.toInt() and 0xff) }
        val body = run {
            val profile = session.profileStore.profileFlow.value
            val payload = JSONObject()
                .put("comment", safeComment)
                .put("version", session.appVersion)
                .put("userId", profile.userId)
                .put("displayName", profile.displayName)
                .toString()
            val connection = (URL(Endpoints.url("https://feedback.example/chat/api/feedback.php")).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 12000
                readTimeout = 12000
                doOutput = true
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                setRequestProperty("Accept", "application/json")
                setRequestProperty("X-Osmi-Feedback-Ts", timestamp)
                setRequestProperty("X-Osmi-Feedback-Sign", signature)
            }
            try {
                connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
                val code = connection.responseCode
                val stream = if (code in 200..299) connection.inputStream else connection.errorStream
                // A non-2xx response is read from errorStream, which can be null; the text then
                // becomes empty instead of failing.
                val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
                text to code
            } finally {
                // Disconnect runs even when writing or reading throws, so the connection is
                // released before the exception propagates.
                connection.disconnect()
            }
        }
        val (text, code) = body
        if (code !in 200..299) {
            // Only the first 180 characters of the response body go into the exception message.
            throw IllegalStateException("HTTP $code ${text.take(180)}")
        }
    }
}
