/*
 * Invites one user to the group. Input that does not start with "user-" is first resolved to a
 * user ID through the signaling client's lookup. Each stage's status is written to the draft text.
 */
package app.chat2

suspend fun GroupChatViewModel.inviteByUsername(username: String) {
        val senderId = resolveSenderId()
        var targetId = username.trim()
        if (!targetId.startsWith("user-")) {
            mutableDraft.value = "Looking up username\u2026"
            // If the signaling client is not a SignalClient, peer is null and the username is
            // reported as not found.
            val peer = (signalingClient as? app.signal.SignalClient)?.lookupEmail(username.trim())
            targetId = peer?.userId?.takeIf { it.isNotBlank() }
                ?: run {
                    mutableDraft.value = "Username not found \u2013 peer must set username in profile and be online once"
                    return
                }
        }
        // Reached only with a user- ID, whether typed directly or looked up.
        val result = groupChatManager.invite(groupId, senderId, targetId)
        result.onSuccess { mutableDraft.value = "Invite sent" }
        result.onFailure { ex ->
            mutableDraft.value = ex.message ?: "Invite failed"
            app.logging.AppLogger.logger.d("invite", ex)
        }
    }
