package app.chat.ui

import app.domain.notify.PairResponse
import org.json.JSONObject

/**
 * Reads the body that PairResponse.toJson writes:
 * `{"type":"pair_accept"|"pair_reject","from","pk","fp","name","avatar"|null,"sdp","error"|null}`.
 * Any other text, such as the `{"error":"not found"}` of a wrong path, parses to null.
 */
object PairResponseParser {
    fun parse(body: String): PairResponse? = try {
        val j = JSONObject(body.trim())
        when (j.optString("type")) {
            "pair_accept", "pair_reject" -> PairResponse(
                accepted = j.optString("type") == "pair_accept",
                fromUserId = j.optString("from", ""),
                publicKeyB64 = j.optString("pk", ""),
                fingerprint = j.optString("fp", ""),
                displayName = j.optString("name", ""),
                avatarBase64 = j.optNullableString("avatar"),
                sdp = j.optString("sdp", ""),
                error = j.optNullableString("error"),
            )
            else -> null
        }
    } catch (e: Exception) {
        null
    }
}
