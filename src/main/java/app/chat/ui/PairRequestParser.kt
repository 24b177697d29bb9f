package app.chat.ui

import app.domain.notify.PairRequest
import org.json.JSONObject

/**
 * Reads the body that PairRequest.toJson writes:
 * `{"type":"pair_request","from","pk","fp","name","avatar"|null,"sdp","ip"|null}`.
 * Text that is not such an object, or that names no sender, parses to null.
 */
object PairRequestParser {
    fun parse(body: String): PairRequest? = try {
        val j = JSONObject(body.trim())
        val from = j.optString("from", "").trim()
        if (j.optString("type") != "pair_request" || from.isEmpty()) {
            null
        } else {
            PairRequest(
                fromUserId = from,
                publicKeyB64 = j.optString("pk", ""),
                fingerprint = j.optString("fp", ""),
                displayName = j.optString("name", ""),
                avatarBase64 = j.optNullableString("avatar"),
                sdp = j.optString("sdp", ""),
                publicIp = j.optNullableString("ip"),
            )
        }
    } catch (e: Exception) {
        null
    }
}

/** A missing key or a JSON null gives null. */
internal fun JSONObject.optNullableString(key: String): String? =
    if (isNull(key)) null else optString(key)
