/*
 * Activates a license by fetching TURN credentials with the code. The outcome is published through
 * the settings view model's flows: the validity text on success, or the error message on failure.
 * On success it also restarts the data-channel transport and rebuilds the WebRTC session. The
 * refreshing flag is set only around the fetch.
 */
package app.chat2

import app.chat.ui.LocalizedText
import app.logging.AppLogger

class ActivateLicenseAction(
    private val session: SettingsViewModel,
    private val userId: String,
    private val licenseCode: String?
) {
    suspend operator fun invoke() {
        session.turnRefreshing.value = true
        // Clearing trialInfo first keeps an old message from showing while the fetch runs.
        session.trialInfo.value = null
        val result = session.turnCredentialRepository.fetchCredentials(userId, licenseCode.orEmpty())
        session.turnRefreshing.value = false
        if (result.isSuccess) {
            session.validityText.value = session.getValidityText()
            session.trialInfo.value = LocalizedText.pick("License active. Validity:", "Licenca je aktivna. Veljavnost:") + " " + session.getValidityText()
            try {
                val transportManager = session.transportManager
                val keyManager = session.fidoKeyManager
                if (transportManager.transportPreference.isDataChannelEnabled() && keyManager.hasIdentityKey()) {
                    val fingerprint = keyManager.getIdentityFingerprint().getOrNull()
                    if (fingerprint != null) {
                        // Example: fingerprint "AB12 CD34 EF56 7890" becomes "ab12cd34ef56", so
                        // the transport starts as "user-ab12cd34ef56".
                        val userSuffix = fingerprint.replace(" ", "").take(12).lowercase()
                        transportManager.startIfNeeded("user-" + userSuffix)
                    }
                }
                session.webRtcSessionManager.rebuildAfterLicense()
                AppLogger.e("License activated – WebRTC rebuilt with TURN/TCP")
            } catch (e: Exception) {
                AppLogger.d("post-license transport rebuild", e)
            }
        } else {
            val error = result.exceptionOrNull()
            session.trialInfo.value = error?.message ?: LocalizedText.pick("Activation failed", "Aktivacija ni uspela")
        }
    }
}
