/*
 * Keeps the set of pinned chat keys in SharedPreferences and mirrors it in a StateFlow. setPinned
 * copies the set, edits it, saves it asynchronously and then publishes it to observers.
 */
package app.chat

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Pinned chats: persist ids of pinned chats. */
internal class PinnedChatsStore(context: Context) {
    private val prefs = context.getSharedPreferences("osmi_pinned_chats", Context.MODE_PRIVATE)
    /**
     * Copied with toSet because the set returned by getStringSet must not be modified.
     */
    private val pinnedState = MutableStateFlow(prefs.getStringSet(PINNED_KEY, emptySet())?.toSet() ?: emptySet())
    val pinnedFlow = pinnedState.asStateFlow()

    fun setPinned(key: String, pinned: Boolean) {
        val current = pinnedState.value.toMutableSet()
        if (pinned) current.add(key) else current.remove(key)
        prefs.edit().putStringSet(PINNED_KEY, current).apply()
        pinnedState.value = current
    }

    companion object {
        private const val PINNED_KEY = "pinned_ids"
    }
}
