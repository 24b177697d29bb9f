/*
 * Unlocks a conversation with either a FIDO key assertion or a biometric prompt, then refreshes
 * and sets sendingMutable. loadingMutable blocks overlapping runs, and failure messages land in
 * pendingActionMutable.
 */
package app.chat2

import androidx.fragment.app.FragmentActivity
import app.logging.AppLogger

suspend fun ChatViewModel.unlockChat(activity: FragmentActivity) {
    // Also skips after a successful unlock, because success sets sendingMutable to true.
    if (sendingMutable.value) return
    if (loadingMutable.value) return
    if (activity.isFinishing || activity.isDestroyed) return

    loadingMutable.value = true
    try {
        val unlockResult = if (fidoKeyManager.isEnabled()) {
            fidoKeyManager.assertMessageLock(activity)
        } else {
            fidoKeyManager.promptBiometricAuth(activity, "Unlock conversation", "Authenticate to decrypt messages")
        }
        if (unlockResult.isFailure) {
            pendingActionMutable.value = unlockResult.exceptionOrNull()?.message ?: "Authentication cancelled"
            // The finally block still runs on this return, so loadingMutable is reset.
            return
        }
        refreshAfterUnlock()
        sendingMutable.value = true
        pendingActionMutable.value = null
    } catch (ex: Exception) {
        AppLogger.d("unlockChat failed", ex)
        pendingActionMutable.value = ex.message
    } finally {
        loadingMutable.value = false
    }
}
