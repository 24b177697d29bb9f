/*
 * Sends group invites one at a time to a set of IDs or usernames. Entries without the "user-"
 * prefix are resolved by lookup. The loop pauses between invites and reports the success count in
 * the draft.
 */
package app.chat2

import kotlinx.coroutines.delay

suspend fun GroupChatViewModel.inviteMany(raw: LinkedHashSet<String>) {
        val senderId = resolveSenderId()
        // distinct is still needed because the set can hold entries that differ only by
        // whitespace, such as " bob" and "bob".
        val ids = raw
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .filter { it != senderId }
            .distinct()

        if (ids.isEmpty()) return

        mutableDraft.value = "Sending ${ids.size} invite(s)\u2026"

        var sent = 0
        for (who in ids) {
            var candidateUserId = who
            if (!candidateUserId.startsWith("user-")) {
                val peer = (signalingClient as? app.signal.SignalClient)?.lookupEmail(who)
                // Unresolved names are skipped with no pause, so sent can end lower than ids.size.
                candidateUserId = peer?.userId?.takeIf { it.isNotBlank() } ?: continue
            }
            val result = groupChatManager.invite(groupId, senderId, candidateUserId)
            if (result.isSuccess) sent++
            result.onFailure { ex -> app.logging.AppLogger.logger.d("inviteMany $candidateUserId", ex) }
            // Short pause between consecutive invites
            delay(400L)
        }

        mutableDraft.value = "Invites sent: $sent / ${ids.size}"
    }
