/*
 * Resets the settings progress state, fetches the latest release info on the IO dispatcher, and
 * compares it with the installed build. A newer build is stored in pendingAction, and its notes
 * are shown in lastMessage. Otherwise, or on any exception, pendingAction is cleared.
 * diagUploadBusy stays true for the whole check and is reset in the finally block.
 */
package app.chat2

import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateCheckJob(
    private val viewModel: SettingsViewModel,
) {
    /**
     * Looks up the latest app version and reports whether an update is available.
     */
    suspend operator fun invoke() {
        viewModel.diagUploadBusy.value = true
        viewModel.advancedMode.value = false
        viewModel.uploadProgress.value = 0f
        viewModel.lastMessage.value = "Checking…"
        try {
            val info =
                withContext(Dispatchers.IO) {
                    fetchLatestAppUpdate(viewModel)
                }
            if (viewModel.appUpdateRepository.isNewerThanInstalled(info)) {
                viewModel.pendingAction.value = info
                // Blank or missing notes are replaced with a generic line.
                val note = if (info.notes.isNullOrBlank()) "New version available." else info.notes
                viewModel.lastMessage.value = "Update ${info.versionName} (${info.versionCode}) available.\n$note"
            } else {
                viewModel.pendingAction.value = null
                viewModel.lastMessage.value = "You have the latest version."
            }
        } catch (e: Exception) {
            AppLogger.logger.i("checkForUpdates", e = e)
            viewModel.pendingAction.value = null
            viewModel.lastMessage.value = "Check failed: ${e.message ?: e.javaClass.simpleName}"
        } finally {
            viewModel.diagUploadBusy.value = false
        }
    }
}
