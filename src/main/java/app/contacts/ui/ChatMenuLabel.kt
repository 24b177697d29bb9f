package app.contacts.ui

import app.chat.ui.LocalizedText
import chat.model.ChatGroup

class ChatMenuLabel(
    val group: ChatGroup,
    val pinnedState: t0.U_2,
    val labelKind: Int,
) : b5.e_2 {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as t0.o_2
        val changed = (o1 as Number).toInt()
        when (labelKind) {
            // A missing or null count is treated as zero, which shows "Group chat". Any positive
            // count switches the label to "New messages".
            0 -> {
                if ((changed and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // In this kind the state holds the unread count per group id
                    val unread = (pinnedState.value as Map<*, *>)[group.id] as Int?
                    val title = if ((unread ?: 0) > 0) "New messages" else "Group chat"
                    val tr = if ((unread ?: 0) > 0) "Nova sporočila" else "Skupinski klepet"
                    q0.V1_2.b(LocalizedText.get(title, tr), null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }
            else -> {
                if ((changed and 3) == 2 && composer.C()) {
                    composer.Q()
                } else {
                    // Here the state must be a Set of strings. Group id 42 is looked up as "g:42",
                    // so ids stored without the prefix never match and the label stays "Pin to
                    // top".
                    val isPinned = (pinnedState.value as Set<*>).contains("g:${group.id}")
                    val label = if (isPinned) LocalizedText.get("Unpin", "Odpni") else LocalizedText.get("Pin to top", "Pripni na vrh")
                    q0.V1_2.b(label, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131070)
                }
            }
        }
        return Unit
    }
}
