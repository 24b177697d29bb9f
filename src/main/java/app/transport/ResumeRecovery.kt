/*
 * When data channels are enabled, restores transport after the app resumes: refreshes TURN
 * credentials if needed, starts the transport, wakes WebRTC from idle, marks presence online
 * silently, re-attaches and sweeps the delivery watchdog, and checks for updates. TURN, sweep and
 * update failures are logged and skipped; other failures end the sequence.
 */
package app.transport

import app.logging.AppLogger
import kotlinx.coroutines.delay

suspend fun ServiceHub.resumeRecovery() {
    try {
        if (!transportManager.transportPreference.isDataChannelEnabled()) return
        delay(1500L)
        AppLogger.d("App resumed – soft recover")
        try { turnCredentialRepository.ensureTurnCredentials(force = false); } catch (e: Exception) { AppLogger.e("resume TURN refresh", e) }
        transportManager.startIfNeeded(null)
        delay(800L)
        webRtc.resumeFromIdle()
        profileSyncService.setStatus(PresenceStatus.ONLINE, notifyPeers = false)
        deliveryWatchdog.attach()
        try { deliveryWatchdog.sweepQueue() } catch (e: Exception) { AppLogger.e("resume flush", e) }
        try {
            appUpdateRepository.checkForUpdate()?.let {
                notifications.notifyUpdateAvailable(it.versionName, it.notes)
                AppLogger.d("Update available ${it.versionName}")
            }
        } catch (e: Exception) { AppLogger.e("resume update check", e) }
    } catch (e: Exception) { AppLogger.e("resume recovery", e) }
}
