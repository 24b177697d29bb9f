/*
 * Decrypts incoming group packets through a SessionCipher and builds the JSON plaintext for an
 * outgoing group message. Decoding reports unusable input as a failed Result instead of throwing.
 */
package app.data.files

import android.util.Base64
import app.crypto.ratchet.SessionCipher
import org.json.JSONObject
import java.io.Serializable

class GroupPacketCodec(
    val signalClassEncryptor: SessionCipher,
) {
    /**
     * Decrypts a group packet; only packets whose first byte is 2 are handled.
     */
    fun decodePacket(
        sessionId: String,
        senderPublicKey: ByteArray,
        packet: ByteArray,
    ): Serializable {
        if (packet.isEmpty()) {
            return Result.failure<ByteArray>(IllegalArgumentException("empty ciphertext"))
        }
        // A leading byte of 2 sends the whole packet, that byte included, to the cipher together
        // with the session id and the sender key.
        if (packet[0].toInt() == 2) {
            return signalClassEncryptor.decrypt(sessionId, senderPublicKey, packet)
        }
        return Result.failure<ByteArray>(IllegalArgumentException("Not a Signal-class group packet"))
    }

    /** Signal plaintext: `g`, `m`, `from`, `to`, `v` (always 2) and the Base64 `body`. */
    fun encode(
        groupId: String?,
        messageId: String,
        senderUserId: String?,
        recipientUserId: String,
        ciphertext: ByteArray,
    ): ByteArray {
        // Android's JSONObject.put removes the key when the value is null, so a null groupId or
        // senderUserId leaves out g or from; NO_WRAP keeps the Base64 body on a single line.
        val json = JSONObject()
            .put("g", groupId)
            .put("m", messageId)
            .put("from", senderUserId)
            .put("to", recipientUserId)
            .put("v", 2)
            .put("body", Base64.encodeToString(ciphertext, Base64.NO_WRAP))
        return json.toString().toByteArray(Charsets.UTF_8)
    }
}
