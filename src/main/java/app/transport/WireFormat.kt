/*
 * Encodes and decodes the byte formats exchanged between peers, and starts the transport service.
 * Data envelopes are the magic bytes, a UTF-8 recipient id, a zero byte, then the body.
 * wrapEnvelope builds them and unwrapEnvelope splits them back. Control messages are the text
 * prefix OSC1 followed by JSON whose "t" field selects the message kind; encodeProfile writes the
 * profile kind that parseControlMessage reads. Prefix checks on "user-" and "group-" ids guard
 * session id building and user id selection.
 */
package app.transport

import android.content.Context
import android.content.Intent
import android.util.Base64
import app.logging.AppLogger
import org.json.JSONObject
import si.privarex.securechat.transport.TransportForegroundService

object WireFormat {

    val magic = byteArrayOf(0x4F, 0x53, 0x43, 0x52) // "OSCR"

    /**
     * Validates all three ids before joining them, so "group-x", "user-a" and "user-b" give
     * "grp:group-x:user-a:user-b".
     */
    fun groupSessionId(groupId: String, senderUserId: String, recipientUserId: String): String {
        require(isGroupId(groupId)) { "group session requires group-id, got $groupId" }
        require(isUserId(senderUserId)) { "group session requires sender user-id" }
        require(isUserId(recipientUserId)) { "group session requires recipient user-id" }
        return "grp:$groupId:$senderUserId:$recipientUserId"
    }

    fun isGroupId(value: String?): Boolean {
        // The length check rejects the bare prefix: "group-" (length 6) fails and "group-1"
        // passes.
        return !value.isNullOrBlank() && value.startsWith("group-") && value.length > 6
    }

    fun isUserId(value: String?): Boolean {
        return !value.isNullOrBlank() && value.startsWith("user-") && value.length > 5
    }

    /**
     * Returns null for short input, a missing OSC1 prefix, malformed JSON or an unknown "t" value,
     * rather than throwing.
     */
    fun parseControlMessage(raw: ByteArray): ControlMessage? {
        // Five bytes is the four-character prefix plus at least one more character.
        if (raw.size < 5) return null
        val text = try {
            String(raw, Charsets.UTF_8)
        } catch (e: Exception) {
            return null
        }
        if (!text.startsWith("OSC1")) return null
        return try {
            val json = JSONObject(text.removePrefix("OSC1"))
            // optString yields an empty string for missing keys, so absent fields become "" rather
            // than null.
            when (json.optString("t")) {
                "ack" -> DeliveryAck(json.optString("h"))
                "read" -> ReadAck(json.optString("h"))
                "react" -> Reaction(json.optString("h"), json.optString("e"))
                "presence" -> Presence(
                    json.optString("u"),
                    try {
                        // A missing "s" defaults to ONLINE, and an unrecognised value falls back
                        // to ONLINE through the catch.
                        PresenceStatus.valueOf(json.optString("s", PresenceStatus.ONLINE.name))
                    } catch (e: Exception) {
                        PresenceStatus.ONLINE
                    },
                )
                "profile" -> Profile(
                    json.optString("u"),
                    json.optString("n"),
                    json.optString("a").takeUnless { it.isBlank() },
                )
                "repair" -> Repair(json.optString("u"))
                "group_invite" -> GroupInviteWire(
                    json.optString("g"),
                    json.optString("title"),
                    json.optString("from"),
                    json.optString("by"),
                    json.optString("members"),
                )
                "gack" -> GroupDeliveryAck(json.optString("g"), json.optString("m"))
                "gread" -> GroupReadAck(json.optString("g"), json.optString("m"))
                else -> null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Prefers the sender when both values look like user ids, and returns null when neither does.
     */
    fun firstUserId(senderDeviceId: String?, recipientDeviceId: String?): String? {
        return when {
            isUserId(senderDeviceId) -> senderDeviceId
            isUserId(recipientDeviceId) -> recipientDeviceId
            else -> null
        }
    }

    fun encodeProfile(displayName: String, userId: String, avatarBytes: ByteArray?): ByteArray {
        val json = JSONObject().put("t", "profile").put("n", displayName).put("u", userId)
        // Leaves out the "a" field for a null or empty avatar; the parser reads a blank "a" back
        // as null.
        if (avatarBytes != null && avatarBytes.isNotEmpty()) {
            json.put("a", Base64.encodeToString(avatarBytes, Base64.NO_WRAP))
        }
        return ("OSC1" + json).toByteArray(Charsets.UTF_8)
    }

    fun startTransportService(context: Context) {
        // The atomic flag lets only one caller start the service.
        if (!TransportForegroundService.running.compareAndSet(false, true)) return
        val intent = Intent(context, TransportForegroundService::class.java)
        try {
            context.startService(intent)
            AppLogger.e("TransportForegroundService start requested (no notification)")
        } catch (e: Exception) {
            // Clearing the flag after a failed start lets a later call try again.
            TransportForegroundService.running.set(false)
            AppLogger.d("Failed to start TransportForegroundService", throwable = e)
        }
    }

    fun unwrapEnvelope(raw: ByteArray): Unwrapped? {
        // Six bytes is the four magic bytes, at least one recipient byte and the zero terminator.
        if (raw.size < 6) return null
        if (raw[0] != magic[0] || raw[1] != magic[1] || raw[2] != magic[2] || raw[3] != magic[3]) {
            return null
        }
        var idx = 4
        // Scans for the first zero byte after the magic; if none exists, the envelope is rejected.
        while (idx < raw.size && raw[idx] != 0.toByte()) idx++
        if (idx >= raw.size) return null
        val recipient = raw.copyOfRange(4, idx).toString(Charsets.UTF_8)
        val body = raw.copyOfRange(idx + 1, raw.size)
        return Unwrapped(recipient, body)
    }

    fun wrapEnvelope(recipientUserId: String, body: ByteArray): ByteArray {
        val recipientBytes = recipientUserId.trim().toByteArray(Charsets.UTF_8)
        require(recipientBytes.isNotEmpty()) { "recipient required" }
        // For "user-a" and a 3-byte body, this is 4+6+1+3 = 14 bytes, with the zero at index 10
        // and the body starting at 11.
        val out = ByteArray(4 + recipientBytes.size + 1 + body.size)
        magic.copyInto(out, 0)
        recipientBytes.copyInto(out, 4)
        out[4 + recipientBytes.size] = 0
        body.copyInto(out, 4 + recipientBytes.size + 1)
        return out
    }
}
