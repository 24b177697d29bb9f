/*
 * Adds one lazy list entry per item, each drawn by UserListItem with the shared selection, menu
 * and feedback state.
 */
package app.chat.group

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.fragment.app.FragmentActivity
import app.chat2.GroupChatViewModel
import java.text.SimpleDateFormat

internal fun LazyListScope.userListContent(
    items: List<Any>,
    selection: MutableState<Any?>,
    activity: FragmentActivity,
    repository: GroupChatViewModel,
    selectedId: MutableState<String?>,
    actionsExpanded: MutableState<Boolean>,
    feedback: MutableState<Boolean>,
    timeFormat: SimpleDateFormat,
) {
    // Each entry's key is the item's hashCode, so an entry keeps its list state only while that
    // hash stays the same.
    items(items, key = { it.hashCode() }) { item ->
        UserListItem(item, selection, activity, repository, selectedId, actionsExpanded, feedback, timeFormat)
    }
}
