/*
 * Saves the profile form, then tries to register the username with the signaling server and
 * reports the outcome. Busy is set for the whole run, and status and action are cleared first.
 * Action carries problems the user must fix, and status carries informational results.
 */
package app.chat2

import app.logging.AppLogger
import app.signal.SignalClient

internal class SaveProfileJob(
    private val viewModel: ProfileViewModel,
    private val unameRaw: String,
    private val dnameProp: String,
) {
    suspend fun run() {
        viewModel.busySource.value = true; viewModel.statusSource.value = null; viewModel.actionSource.value = null
        val uname = unameRaw.trim().lowercase().replace(" ", "")
        // An empty value clears the username; for example, " A b " normalizes to ab and is
        // rejected.
        if (uname.isNotEmpty() && uname.length < 3) { viewModel.actionSource.value = "Username must be at least 3 characters (or leave empty)"; viewModel.busySource.value = false; return }
        val store = viewModel.profileStore
        val storedName = uname.trim().lowercase().replace(" ", "")
        // The normalized username is written to both email and username, and phone is cleared.
        store.prefs.edit().putString("display_name", dnameProp.trim()).putString("phone", "").putString("email", storedName).putString("username", storedName).apply()
        store.profileState.value = store.loadProfile()
        viewModel.profileSyncService.refreshProfiles()
        try {
            val client = viewModel.signalingClient as? SignalClient
            when {
                uname.isEmpty() -> viewModel.statusSource.value = "Profile saved"
                // Without a connected client only the local save is reported, and registration is
                // attempted only when a username is set.
                client == null || !client.connected -> viewModel.statusSource.value = "Profile saved locally. Connect online once so username can be used for invites."
                else -> { val resp = client.registerAndAwait(6000); when { resp == null -> viewModel.statusSource.value = "Profile saved. Could not confirm username on server – try again online."; !resp.aliasOk -> viewModel.actionSource.value = "Username \"$uname\" is already taken. Choose another."; else -> viewModel.statusSource.value = "Profile saved. Username \"$uname\" is available for invites." } }
            }
        } catch (e: Exception) { AppLogger.i("reregister username", e = e); viewModel.statusSource.value = "Profile saved locally" }
        viewModel.busySource.value = false
    }
}
