/*
 * Draws the text of one chat menu entry, chosen by labelKind. Kind 0 picks one of two label pairs
 * from an unread count, and any other kind picks a pin or unpin label from a set of keys. Each
 * label pair goes through LocalizedText.get before it reaches Text.
 */
package app.contacts.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import app.chat.ui.LocalizedText
import chat.model.ChatGroup

class ChatMenuLabel(
    val group: ChatGroup,
    val pinnedState: MutableState<*>,
    val labelKind: Int,
) : (Any?, Any?) -> Any? {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as Composer
        val changed = (o1 as Number).toInt()
        when (labelKind) {
            0 -> {
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // In this kind the state holds the unread count per group id
                    val unread = (pinnedState.value as Map<*, *>)[group.id] as Int?
                    val title = if ((unread ?: 0) > 0) "New messages" else "Group chat"
                    val tr = if ((unread ?: 0) > 0) "Nova sporočila" else "Skupinski klepet"
                    composer.emit { Text(LocalizedText.get(title, tr)) }
                }
            }
            else -> {
                if ((changed and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // Group id 42 is looked up as "g:42". InviteListContent uses the same key form
                    // for groups when it orders pinned rows.
                    val isPinned = (pinnedState.value as Set<*>).contains("g:${group.id}")
                    val label = if (isPinned) LocalizedText.get("Unpin", "Odpni") else LocalizedText.get("Pin to top", "Pripni na vrh")
                    composer.emit { Text(label) }
                }
            }
        }
        return Unit
    }
}
