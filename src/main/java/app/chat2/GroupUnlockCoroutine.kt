/*
 * Authenticates the user, then decrypts the group's loaded messages into a cache on
 * GroupChatViewModel. mutableLoading marks a run in progress, a success sets mutableSending so
 * later calls return early, and mutableError holds the failure text. Authentication uses
 * assertMessageLock when fidoKeyManager is enabled and promptBiometricAuth otherwise.
 */
package app.chat2

import androidx.fragment.app.FragmentActivity
import app.logging.AppLogger

class GroupUnlockCoroutine(
    private val groupViewModel: GroupChatViewModel,
    private val activity: FragmentActivity,
) {
    suspend operator fun invoke() {
        if (groupViewModel.mutableSending.value || groupViewModel.mutableLoading.value) return
        // The run is skipped here, before loading is set, so there is nothing for the finally
        // block to undo.
        if (activity.isFinishing || activity.isDestroyed) return
        groupViewModel.mutableLoading.value = true
        try {
            val keyManager = groupViewModel.fidoKeyManager
            val result = if (keyManager.isEnabled()) {
                keyManager.assertMessageLock(activity)
            } else {
                keyManager.promptBiometricAuth(activity, "Unlock group", "Authenticate to decrypt group messages")
            }
            // Messages for which decryptMessage returns null stay out of the cache, so its size
            // counts only the decrypted ones, kept in message order.
            result.fold(
                onSuccess = {
                    val cache = LinkedHashMap<String, MessageContent>()
                    groupViewModel.messages.value.forEach { msg ->
                        GroupChatViewModel.decryptMessage(msg)?.let { cache[msg.id] = it }
                    }
                    groupViewModel.mutableAttachments.value = cache
                    groupViewModel.mutableSending.value = true
                    groupViewModel.mutableError.value = null
                    AppLogger.e("Group session unlocked ${cache.size} messages")
                },
                onFailure = { e ->
                    groupViewModel.mutableError.value = e.message ?: "Authentication cancelled"
                },
            )
        } catch (e: Exception) {
            AppLogger.d("group unlock", throwable = e)
            groupViewModel.mutableError.value = e.message
        } finally {
            // This is cleared on every outcome, thrown exceptions included, so the loading guard
            // no longer blocks the next call.
            groupViewModel.mutableLoading.value = false
        }
    }
}
