package app.chat.ui2

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import chat.model.Message

/**
 * This does nothing while locked or when the list is empty. Any exception from listState.scrollToItem(0) is
 * dropped.
 */
suspend fun SearchResultsSyncEffect(
    listState: LazyListState,
    isUnlocked: MutableState<Boolean>,
    messages: MutableState<List<Message>>
) {
    if (isUnlocked.value) {
        messages.value.isNotEmpty().takeIf { it }?.let {
            try {
                listState.scrollToItem(0)
            } catch (e: Exception) {
                // a failed scroll is ignored
            }
        }
    }
}
