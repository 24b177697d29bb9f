package app.chat

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

/** Lightweight hidden conversations store (SharedPreferences) exposed as a reactive StateFlow. */
class HiddenContacts(context: Context) {
    val prefs = context.getSharedPreferences("osmi_hidden_contacts", Context.MODE_PRIVATE)
    /**
     * Read once at construction. A null set becomes empty, and the stored set is copied.
     */
    val hiddenIdsMutable = MutableStateFlow(prefs.getStringSet("hidden_ids", emptySet())?.toSet() ?: emptySet())
    val hiddenIds = hiddenIdsMutable.asStateFlow()
}
