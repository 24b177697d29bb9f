/*
 * Applies a pending notification deep link to the invites screen: when the link asks for invites
 * or names a non-blank invite id, it raises the loading flag, selects the matching invite and
 * clears the store's pending link.
 */
package app.contacts.ui

import androidx.compose.runtime.MutableState
import chat.model.ChatInvite
import app.chat2.ChatListViewModel
import app.chat3.NotificationDeepLink

class SelectedItemSync(
    private val appHolder: ChatListViewModel,
    private val pageState: MutableState<NotificationDeepLink?>,
    private val loadingState: MutableState<Boolean?>,
    private val items: MutableState<List<ChatInvite>>,
    private val selectedItemState: MutableState<ChatInvite?>,
) {
    suspend fun run() {
        val deepLink = pageState.value ?: return
        if (deepLink.openInvites || (deepLink.inviteId != null && !deepLink.inviteId.isNullOrBlank())) {
            loadingState.value = true
            if (deepLink.inviteId != null && !deepLink.inviteId.isNullOrBlank()) {
                // If no invite in items has that id, the selection becomes null rather than
                // keeping the previous one.
                selectedItemState.value = items.value.firstOrNull { it.id == deepLink.inviteId }
            }
            // Clear the handled deep link
            appHolder.deepLinkStore.pending.value = null
        }
    }
}
