/*
 * Persists each contact's RatchetState in private SharedPreferences as a Base64 string of a
 * length-prefixed binary record. saveState writes the fields in a fixed order, and loadState hands
 * the decoded bytes to the codec's deserializeState, so both depend on the codec reading that same
 * order. A missing entry or a record that fails to decode yields null, which SessionCipher treats
 * as having no session.
 */
package app.crypto.ratchet

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import java.nio.ByteBuffer
import app.logging.AppLogger
import app.session2.SessionHelper

class SessionStore(context: Context) {
    val prefs: SharedPreferences = context.getSharedPreferences("signal_class_sessions", Context.MODE_PRIVATE)
    private val codec = SessionHelper(12)

    fun loadState(contactId: String): RatchetState? {
        val b64 = prefs.getString("session_$contactId", null) ?: return null
        return try {
            codec.deserializeState(Base64.decode(b64, Base64.NO_WRAP))
        } catch (e: Exception) {
            AppLogger.logger.error("Failed to load ratchet session $contactId", emptyArray(), e)
            null
        }
    }

    fun saveState(contactId: String, state: RatchetState) {
        val dhPub = state.dhLocal?.public?.encoded
        val dhPriv = state.dhLocal?.private?.encoded
        // Skipped keys are written as newline-separated chainId:msgNum:base64Key lines; the map's
        // own keys are not stored.
        val skipStr = state.skipped.entries.joinToString("\n") {
            "${it.value.chainId}:${it.value.msgNum}:${Base64.encodeToString(it.value.messageKey, Base64.NO_WRAP)}"
        }.toByteArray()
        // The buffer reserves a 4-byte prefix per field, 12 bytes for three ints, and 64 bytes of
        // slack. For example, a 32-byte root with every optional field null and no skipped keys
        // gives 136.
        val size =
            4 + state.rootKey.size +
            4 + (state.sendChainKey?.size ?: 0) +
            4 + (state.recvChainKey?.size ?: 0) +
            12 + // three ints
            4 + (dhPub?.size ?: 0) +
            4 + (dhPriv?.size ?: 0) +
            4 + (state.dhRemotePublic?.size ?: 0) +
            4 + skipStr.size + 64
        val b = ByteBuffer.allocate(size)
        codec.writeLengthPrefixedBytes(b, state.rootKey)
        codec.writeLengthPrefixedBytes(b, state.sendChainKey)
        codec.writeLengthPrefixedBytes(b, state.recvChainKey)
        b.putInt(state.sendN)
        b.putInt(state.recvN)
        b.putInt(state.prevChainLength)
        codec.writeLengthPrefixedBytes(b, dhPub)
        codec.writeLengthPrefixedBytes(b, dhPriv)
        codec.writeLengthPrefixedBytes(b, state.dhRemotePublic)
        codec.writeLengthPrefixedBytes(b, skipStr)
        // Only the bytes written up to position are copied, so the unused slack is not persisted.
        val out = ByteArray(b.position())
        b.flip()
        b.get(out)
        prefs.edit().putString("session_$contactId", Base64.encodeToString(out, Base64.NO_WRAP)).apply()
    }
}
