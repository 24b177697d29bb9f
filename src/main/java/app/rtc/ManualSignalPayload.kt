/*
 * Carries one signaling message: type, sender id and SDP, plus optional address and identity
 * fields.
 */
package app.rtc

data class ManualSignalPayload(
    val v: Int = 3,
    val type: String,
    val from: String,
    val sdp: String,
    val publicIp: String? = null,
    val publicKey: String? = null,
    val fingerprint: String? = null,
    val displayName: String? = null
)
