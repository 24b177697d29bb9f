/*
 * Polls the session's undelivered messages forever. While any remain it refreshes and checks again
 * every 400 ms, otherwise it waits 30 seconds. A failed query counts as none.
 */
package app.chat2

import kotlinx.coroutines.delay

internal class GroupSyncRetryLoop(
    private val syncer: ChatSession,
) {
    suspend fun run() {
        while (true) {
            val undelivered = try {
                syncer.messageRepository.getUndeliveredForContact(syncer.contactId)
            } catch (e: Exception) {
                emptyList()
            }
            if (undelivered.isNotEmpty()) {
                syncer.refreshMessages()
                delay(400)
            } else {
                delay(30_000)
            }
        }
    }
}
