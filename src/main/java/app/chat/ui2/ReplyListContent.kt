/*
 * Fills a lazy list by adding one row per entry of items, each drawn by MessageRowContent with its
 * index plus the shared list, view model, activity, context and state holders. The class
 * implements Function1, so an instance can stand wherever a LazyListScope.() -> Unit block is
 * expected.
 */
package app.chat.ui2

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.fragment.app.s_2
import app.chat2.ChatViewModel

class ReplyListContent(
    val items: List<Any>,
    val isExpanded: Boolean,
    val viewModel: ChatViewModel,
    val selectedState: MutableState<Any?>,
    val searchState: MutableState<String>,
    val activity: s_2,
    val context: Context,
    val errorState: MutableState<Any?>,
    val sendingState: MutableState<Any?>,
    val refreshState: MutableState<Any?>,
    val actions: MutableState<Any?>
) : Function1<LazyListScope, Unit> {

    override fun invoke(lazyListScope: LazyListScope) {
        // Rows are keyed by position, so inserting at the front shifts every key: the old first
        // item moves from key 0 to key 1.
        lazyListScope.items(
            items.size,
            key = { index -> index },
            contentType = { index -> index }
        ) { index ->
            MessageRowContent(
                index,
                items,
                isExpanded,
                viewModel,
                selectedState,
                searchState,
                activity,
                context,
                errorState,
                sendingState,
                refreshState,
                actions,
            )
        }
    }
}
