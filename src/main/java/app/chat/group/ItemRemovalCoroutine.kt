/*
 * Scrolls a lazy list to its last item, reading the list at the moment it runs.
 */
package app.chat.group

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class ItemRemovalCoroutine(
    private val store: LazyListState,
    private val items: MutableState<out List<*>>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(
        coroutineScope: CoroutineScope
    ) {
        val current = items.value
        // An empty list keeps the scroll position, since lastIndex would be -1.
        if (current.isNotEmpty()) {
            store.scrollToItem(current.lastIndex)
        }
    }
}
