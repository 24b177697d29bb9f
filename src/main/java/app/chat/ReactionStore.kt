/*
 * Keeps one emoji reaction per message id. They are loaded once from a JSON object in
 * SharedPreferences into a StateFlow. setReaction updates a copy of the map, publishes it, then
 * rewrites the whole JSON string.
 */
package app.chat

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONObject

/** Реакции на сообщения: messageId -> emoji. Локальное хранение. */
class ReactionStore(context: Context) {
    private val prefs = context.getSharedPreferences("osmi_reactions", Context.MODE_PRIVATE)
    private val reactionsState: MutableStateFlow<Map<String, String>>

    init {
        val raw = prefs.getString("by_message", "{}") ?: "{}"
        val initial = try {
            JSONObject(raw).let { obj -> obj.keys().asSequence().associateWith { obj.optString(it) } }
        } catch (_: Exception) {
            emptyMap()
        }
        reactionsState = MutableStateFlow(initial)
    }

    val reactions = reactionsState.asStateFlow()

    fun setReaction(messageId: String, emoji: String?) {
        val current = reactionsState.value.toMutableMap()
        // A null or blank emoji clears the reaction, e.g. setReaction("m1", " ") removes m1.
        if (emoji.isNullOrBlank()) {
            current.remove(messageId)
        } else {
            current[messageId] = emoji
        }
        reactionsState.value = current
        val obj = JSONObject()
        current.forEach { (k, v) -> obj.put(k, v) }
        prefs.edit().putString("by_message", obj.toString()).apply()
    }

    companion object {
        val REACTION_EMOJIS = listOf("👍", "❤️", "😂", "😮", "😢", "🙏", "🎉")
    }
}
