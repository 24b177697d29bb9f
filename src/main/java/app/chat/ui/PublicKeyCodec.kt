package app.chat.ui

import android.util.Base64
import app.logging.AppLogger
import java.security.KeyFactory
import java.security.PublicKey
import java.security.spec.X509EncodedKeySpec

/**
 * Decode a base64-encoded X.509 SubjectPublicKeyInfo blob.
 *
 * Tries URL-safe and standard android.util.Base64 flag sets and returns the
 * first decoding that parses as an EC public key. If none does, the plain
 * DEFAULT decoding is returned without validation, or null if that fails too.
 */
fun decodeBase64(b64: String): ByteArray? {
    val text = b64.trim()
    if (text.isEmpty()) return null
    // The URL-safe unpadded form is tried first; each decoding is kept only if it parses as a key.
    for (flags in intArrayOf(
        Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING,
        Base64.URL_SAFE or Base64.NO_WRAP,
        Base64.NO_WRAP,
        Base64.DEFAULT,
    )) {
        try {
            val bytes = Base64.decode(text, flags)
            if (bytes.isNotEmpty() && parsePublicKey(bytes) != null) return bytes
        } catch (_: Exception) {
            // Try next flag set.
        }
    }
    // Last resort: DEFAULT decoding, returned without key validation.
    return try {
        // This may return bytes that are not a valid key.
        android.util.Base64.decode(text, Base64.DEFAULT)
    } catch (e: Exception) {
        AppLogger.i("PublicKeyCodec.decode failed", throwable = e)
        null
    }
}

fun parsePublicKey(bytes: ByteArray): PublicKey? {
    if (bytes.isEmpty()) return null
    // Parses X.509 DER only; anything else yields null.
    return try {
        // Only EC keys parse; an RSA key yields null.
        KeyFactory.getInstance("EC").generatePublic(X509EncodedKeySpec(bytes))
    } catch (_: Exception) {
        null
    }
}
