/*
 * Runs one licence re-check against the settings model's flows. It sets turnRefreshing, calls
 * ensureTurnCredentials(true), then writes the validity text and a status line into trialInfo. The
 * finally block clears the busy flag on every path, including a thrown exception.
 */
package app.chat2

import app.chat.ui.LocalizedText
import app.logging.AppLogger

/**
 * The licence screen's Check (ViewModelActions kind 2): fetches TURN credentials again with the
 * stored licence and shows the outcome.
 */
class TurnRefreshJob(
    private val session: SettingsViewModel,
) {
    suspend operator fun invoke() {
        session.turnRefreshing.value = true
        try {
            val creds = session.turnCredentialRepository.ensureTurnCredentials(true)
            session.validityText.value = session.getValidityText()
            session.trialInfo.value = if (creds != null) {
                LocalizedText.pick("License active. Validity:", "Licenca je aktivna. Veljavnost:") + " " + session.getValidityText()
            } else {
                // A null result means there are no credentials. The repository's lastError is
                // shown when it is set, and otherwise a generic localized line.
                session.turnCredentialRepository.status.value.lastError
                    ?: LocalizedText.pick("No valid license", "Ni veljavne licence")
            }
        } catch (e: Exception) {
            AppLogger.d("turn refresh", e = e)
            // An exception without a message falls back to the localized failure text.
            session.trialInfo.value = e.message ?: LocalizedText.pick("Check failed", "Preverjanje ni uspelo")
        } finally {
            session.turnRefreshing.value = false
        }
    }
}
