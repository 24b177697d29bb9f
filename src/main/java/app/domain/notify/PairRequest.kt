/*
 * Serializes an outgoing pairing request to a JSON object string tagged "pair_request", using
 * short keys and explicit JSON nulls when the avatar or public IP is missing.
 */
package app.domain.notify

data class PairRequest(
    val fromUserId: String,
    val publicKeyB64: String,
    val fingerprint: String,
    val displayName: String,
    val avatarBase64: String?,
    val sdp: String,
    val publicIp: String?,
) {
    fun toJson(): String = org.json.JSONObject().apply {
        put("type", "pair_request")
        put("from", fromUserId)
        put("pk", publicKeyB64)
        put("fp", fingerprint)
        put("name", displayName)
        put("avatar", avatarBase64 ?: org.json.JSONObject.NULL)
        put("sdp", sdp)
        put("ip", publicIp ?: org.json.JSONObject.NULL)
    }.toString()
}
