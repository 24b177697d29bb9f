/*
 * Saves a contact from pairing data. It decodes the Base64 key, fills in a missing ID or name, and
 * stores the contact with the key's fingerprint. The outcome is published to errorState as
 * SuccessResult or ErrorResult.
 */
package app.chat2

import android.util.Base64
import java.util.UUID

suspend fun PairingViewModel2.pairContact(contactKey: String, contactId: String, contactName: String, contactTransportId: String) {
        try {
            // URL-safe unpadded form first, standard Base64 as fallback
            val decoded = try {
                Base64.decode(contactKey, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
            } catch (e: Exception) {
                // If this fallback also throws, the outer catch reports an ErrorResult.
                Base64.decode(contactKey, Base64.DEFAULT)
            }
            val resolvedId = if (contactId.isBlank()) UUID.randomUUID().toString() else contactId
            // For example, a blank name with transport ID "abcdef123456" becomes "Contact
            // abcdef12".
            val resolvedName = if (contactName.isBlank()) "Contact ${contactTransportId.take(8)}" else contactName
            val savedId = contactRepository.addFromPairing(resolvedId, resolvedName, decoded, app.data.keys.MessageLockManager.fingerprintOf(decoded), false)
            errorState.value = SuccessResult(savedId)
        } catch (e: Exception) {
            app.logging.AppLogger.logger.d("Pairing failed", e)
            errorState.value = ErrorResult(e.message ?: "Pairing failed")
        }
    }
