/*
 * Encrypts and decrypts per-contact messages by loading a RatchetState from SessionStore, passing
 * it to the SessionHelper codec, and saving the state the codec returns. When no state is stored,
 * both directions seed a fresh state. The seed is an ECDH secret between the local identity
 * private key and the contact's public key, expanded with the same label to a 32-byte root, so
 * both sides start from matching roots. The identity private key comes from MessageLockManager,
 * either as a software key or from its keystore. Both public calls catch exceptions and report
 * them as a failed Result.
 */
package app.crypto.ratchet

import android.os.Build
import java.security.KeyFactory
import java.security.PrivateKey
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec
import javax.crypto.KeyAgreement
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.session2.SessionHelper

class SessionCipher(
    private val fidoKeyManager: MessageLockManager,
    private val store: SessionStore
) {
    private val codec = SessionHelper(12)

    fun encrypt(
        contactId: String,
        recipientPublicKeyBytes: ByteArray,
        plaintext: ByteArray
    ): Result<ByteArray> {
        return try {
            var ok = false
            // The contact key must parse as an X.509-encoded EC public key before any state is
            // read. An empty array skips parsing and fails the same way.
            if (recipientPublicKeyBytes.isNotEmpty()) {
                try {
                    KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(recipientPublicKeyBytes))
                    ok = true
                } catch (_: Exception) { }
            }
            if (!ok) {
                return Result.failure(IllegalStateException(
                    "Contact public key invalid (len=${recipientPublicKeyBytes.size}). Re-invite this contact."))
            }
            // Stored state takes priority over the key argument. A new root is derived only when
            // nothing is stored, as on first contact or after resetSession.
            var state = store.loadState(contactId)
            if (state == null) {
                val ss = identityEcdh(recipientPublicKeyBytes)
                    ?: return Result.failure(IllegalStateException("Identity ECDH failed (encrypt)"))
                val root = codec.hkdfExpand(
                    ss,
                    "SampleMessenger-v2-Init".toByteArray(Charsets.UTF_8),
                    32
                )
                state = RatchetState(rootKey = root)
                AppLogger.logger.info("v2 new session (sender side) $contactId")
            }
            // Saving the returned state is what advances the session. Without saveState, the next
            // call would start again from the old stored state.
            val (next, packet) = codec.encryptMessage(state, plaintext, recipientPublicKeyBytes)
            store.saveState(contactId, next)
            Result.success(packet)
        } catch (e: Exception) {
            AppLogger.logger.error("v2 encrypt failed", emptyArray(), e)
            Result.failure(e)
        }
    }

    fun decrypt(
        contactId: String,
        senderPublicKeyBytes: ByteArray,
        packet: ByteArray
    ): Result<ByteArray> {
        return try {
            // First byte is the packet version.
            if (packet.isEmpty() || packet[0] != 2.toByte()) {
                // This check runs before state is loaded, so an empty or non-v2 packet never
                // creates or changes a stored session.
                return Result.failure(IllegalArgumentException("Not v2"))
            }
            var state = store.loadState(contactId)
            // Seeding mirrors encrypt with the same label and length, so the 32-byte root matches
            // the sender's only if both ECDH secrets match.
            if (state == null) {
                val ss = identityEcdh(senderPublicKeyBytes)
                    ?: return Result.failure(IllegalStateException("Identity ECDH failed (decrypt)"))
                val root = codec.hkdfExpand(
                    ss,
                    "SampleMessenger-v2-Init".toByteArray(Charsets.UTF_8),
                    32
                )
                state = RatchetState(rootKey = root)
                AppLogger.logger.info("v2 new session (receiver side) $contactId")
            }
            // loadIdentityPrivate runs again here and may return null; the codec receives that
            // value as is.
            val (next, plain) = codec.decryptMessage(state, packet, loadIdentityPrivate())
            store.saveState(contactId, next)
            Result.success(plain)
        } catch (e: Exception) {
            AppLogger.logger.warn("v2 decrypt failed: ${e.javaClass.simpleName}")
            Result.failure(e)
        }
    }

    /**
     * Returns the raw ECDH shared secret, or null in four logged cases: an empty key, an
     * unparseable key, a missing identity key, or any agreement error. Callers turn null into a
     * failed Result.
     */
    private fun identityEcdh(publicKeyBytes: ByteArray): ByteArray? {
        return try {
            if (publicKeyBytes.isEmpty()) {
                AppLogger.logger.warnFormatted("identityEcdh: empty public key")
                return null
            }
            val remotePub: PublicKey? = try {
                KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(publicKeyBytes))
            } catch (_: Exception) { null }
            if (remotePub == null) {
                AppLogger.logger.warnFormatted(
                    "identityEcdh: unparseable public key len=%d head=%s",
                    publicKeyBytes.size,
                    publicKeyBytes.toList().joinToString("") { "%02x".format(it) }
                )
                return null
            }
            val myPriv = loadIdentityPrivate() ?: return null
            // This is a single-phase agreement: init with the local private key, then doPhase with
            // lastPhase true, then generateSecret.
            val ka = KeyAgreement.getInstance("ECDH")
            ka.init(myPriv)
            ka.doPhase(remotePub, true)
            ka.generateSecret()
        } catch (e: Exception) {
            AppLogger.logger.error("identityEcdh", emptyArray(), e)
            null
        }
    }

    /**
     * Below API level S, the software key is tried first. At S and above, or when that returns
     * null, the keystore entry is read. If that entry is missing or throws, the software key is
     * tried once more.
     */
    private fun loadIdentityPrivate(): PrivateKey? {
        return try {
            val softw = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                fidoKeyManager.loadSoftwarePrivateKey()
            } else {
                null
            }
            softw ?: try {
                val ks = fidoKeyManager.keyStore
                (ks.getKey("privarex_securechat_identity", null) as? PrivateKey)
            } catch (e: Exception) {
                AppLogger.logger.warn("keystore private", emptyArray(), e)
                null
            } ?: fidoKeyManager.loadSoftwarePrivateKey()
        } catch (e: Exception) {
            AppLogger.logger.error("loadIdentityPrivate", emptyArray(), e)
            null
        }
    }

    /**
     * Deletes the stored state, so the next encrypt or decrypt seeds a new session from identity
     * ECDH. It removes the same preference key that SessionStore writes.
     */
    fun resetSession(contactId: String) {
        store.prefs.edit().remove("session_$contactId").apply()
    }
}
