package app.inject

import app.logging.AppLogger
import app.transport.ChannelSetupJob
import app.transport.groupChatCollector
import app.transport.WatchdogCoroutine
import kotlinx.coroutines.launch
import si.privarex.securechat.SecureChatApp

class AppStartupJob(val app: SecureChatApp) {

    /**
     * Refreshes the TURN credentials, starts the group chat and pair invite
     * managers and checks for an app update. Each step logs its own failure
     * and does not stop the steps after it.
     */
    suspend fun start() {
        try {
            // A failure here is only logged, and the manager start and update check still run.
            app.turnCredentialRepository.ensureTurnCredentials(force = false)
        } catch (e: Exception) {
            AppLogger.i("license refresh on start", e = e)
        }

        // Each manager is started only once; the flag guards against a second start.
        try {
            if (!app.groupChatManager.active) {
                // The flag is set before the jobs are launched.
                app.groupChatManager.active = true
                // These jobs run in the manager's own scope, so start returns without waiting for
                // them.
                app.groupChatManager.scope.launch { app.groupChatManager.groupChatCollector() }
                AppLogger.e("GroupChatManager started")
                app.groupChatManager.scope.launch { WatchdogCoroutine(app.groupChatManager).invoke(this) }
            }
            if (!app.pairInviteManager.active) {
                app.pairInviteManager.active = true
                app.pairInviteManager.scope.launch { ChannelSetupJob(app.pairInviteManager) }
                AppLogger.e("PairInviteManager started")
            }
        } catch (e: Exception) {
            AppLogger.i("GroupChatManager start failed", e = e)
        }

        try {
            val update = app.appUpdateRepository.checkForUpdate()
            // A null result means no update, and nothing is notified.
            if (update != null) {
                app.messageNotificationHelper.notifyUpdateAvailable(update.versionName, update.notes)
                AppLogger.e("Update available on start ${update.versionName}")
            }
        } catch (e: Exception) {
            AppLogger.i("startup update check", e = e)
        }

    }

}
