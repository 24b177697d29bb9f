package app.chat.ui2

import chat.model.Message

/**
 * This does nothing while locked or when the list is empty. Any exception from listState.f(0) is
 * dropped.
 */
suspend fun SearchResultsSyncEffect(
    listState: d0.z_2,
    isUnlocked: t0.U_2<Boolean>,
    messages: t0.U_2<List<Message>>
) {
    if (isUnlocked.value) {
        messages.value.isNotEmpty().takeIf { it }?.let {
            try {
                listState.f(0)
            } catch (e: Exception) {
                // a failed scroll is ignored
            }
        }
    }
}
