package app.chat2

import app.update.AppUpdateInfo

/** The manual check from Settings: always asks the update server, unlike the daily check. */
internal fun fetchLatestAppUpdate(viewModel: SettingsViewModel): AppUpdateInfo =
    viewModel.appUpdateRepository.fetchRemoteInfo()
