/*
 * Serializes a pairing answer to a JSON object string whose type is "pair_accept" or "pair_reject"
 * according to accepted; a missing avatar or error becomes an explicit JSON null.
 */
package app.domain.notify

data class PairResponse(
    val accepted: Boolean,
    val fromUserId: String,
    val publicKeyB64: String,
    val fingerprint: String,
    val displayName: String,
    val avatarBase64: String?,
    val sdp: String,
    val error: String?,
) {
    fun toJson(): String = org.json.JSONObject().apply {
        put("type", if (accepted) "pair_accept" else "pair_reject")
        put("from", fromUserId)
        put("pk", publicKeyB64)
        put("fp", fingerprint)
        put("name", displayName)
        put("avatar", avatarBase64 ?: org.json.JSONObject.NULL)
        put("sdp", sdp)
        put("error", error ?: org.json.JSONObject.NULL)
    }.toString()
}
