/*
 * Forces a TURN credential refresh and rebuilds ICE only when it returned non-null and the
 * repository then reports valid credentials; otherwise logs a warning.
 */
package app.rtc

import app.logging.AppLogger

internal suspend fun PeerConnectionManager.turnRefreshAfterIdle() {
    try {
        val ok = turnCredentialRepository.ensureTurnCredentials(force = true)
        if (ok != null && turnCredentialRepository.hasValidTurnCredentials()) {
            AppLogger.info("TURN restored after idle – rebuild ICE")
            rebuildAfterLicense()
        } else AppLogger.warn("TURN still missing after refresh")
    } catch (e: Exception) {
        AppLogger.error("TURN refresh after idle", e = e)
    }
}
