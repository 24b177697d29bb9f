/*
 * Accepts a pending key offer for this group and shows the success or failure message in the
 * draft.
 */
package app.chat2

suspend fun GroupChatViewModel.acceptKey(sessionId: String) {
        val result = groupChatManager.acceptKeyOffer(sessionId, groupId)
        result.onSuccess { mutableDraft.value = "Secure link established" }
        result.onFailure { ex -> mutableDraft.value = ex.message ?: "Key accept failed" }
    }
