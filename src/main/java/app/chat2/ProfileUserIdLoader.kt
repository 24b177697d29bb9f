/*
 * Makes sure identity keys exist, then derives the profile's user id from the identity
 * fingerprint. If key setup fails or no fingerprint is returned, the user id stays unchanged.
 */
package app.chat2

import app.data.keys.MessageLockManager
import app.logging.AppLogger

internal class ProfileUserIdLoader(
    private val viewModel: ProfileViewModel,
) {
    suspend fun run() {
        try {
            val identityManager = viewModel.fidoKeyManager
            if (!MessageLockManager.hasIdentityKey(identityManager)) {
                MessageLockManager.ensureIdentityKeys(identityManager)
            }
        } catch (e: Exception) {
            AppLogger.d("profile userId", e = e)
            return
        }

        try {
            val identityManager = viewModel.fidoKeyManager
            val fp = MessageLockManager.getIdentityFingerprint(identityManager).getOrNull()
                ?: return
            // For example, AB12 CD34 EF56 7890 becomes ab12cd34ef56, which is stored as
            // user-ab12cd34ef56.
            val short = fp.replace(" ", "").take(12).lowercase()
            viewModel.profileStore.setUserId("user-$short")
        } catch (e: Exception) {
            AppLogger.d("profile userId", e = e)
        }
    }
}
