/*
 * Holds the pairing fields and serializes them to a compact JSON object under the short keys v,
 * id, n, pk and fp.
 */
package app.pairing

import org.json.JSONObject

data class PairingPayload(
    val v: Int,
    val userId: String,
    val displayName: String,
    val publicKey: String,
    val fingerprint: String,
) {
    fun toJson(): String {
        val obj = JSONObject()
        obj.put("v", v)
        obj.put("id", userId)
        obj.put("n", displayName)
        obj.put("pk", publicKey)
        obj.put("fp", fingerprint)
        return obj.toString()
    }
}
