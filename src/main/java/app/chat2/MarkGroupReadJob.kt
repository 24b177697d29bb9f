/*
 * Marks a group's unread incoming messages as read, then sends a read acknowledgement over the
 * live transport to each message's sender. A failed send is logged and skipped, and any other
 * failure ends the job.
 */
package app.chat2

import app.logging.AppLogger
import org.json.JSONObject

internal class MarkGroupReadJob(
    private val repository: GroupChatViewModel,
) {
    suspend fun run() {
        try {
            // Fetched before marking, so the list holds the messages being acknowledged.
            val msgs = repository.groupRepository.getUnreadIncoming(repository.groupId)
            repository.groupRepository.markAllAsRead(repository.groupId)
            val scope = repository.transportManager
            // Send a read acknowledgement to the sender of each unread message
            for (m in msgs) {
                val sender = m.senderUserId ?: continue
                // Only ids of the form user-<something> qualify; for example, user- alone (length
                // 5) is skipped.
                if (sender.isBlank() || !sender.startsWith("user-") || sender.length <= 5) continue
                try {
                    val env = ("OSC1" + JSONObject().put("t", "gread").put("g", repository.groupId).put("m", m.id))
                        .toByteArray(Charsets.UTF_8)
                    scope.trySendLive(sender, env)
                } catch (e: Exception) {
                    AppLogger.i("group gread to $sender", e = e)
                }
            }
            AppLogger.e("markGroupRead group=${repository.groupId} acks=${msgs.size}")
        } catch (e: Exception) {
            AppLogger.i("markGroupRead", e = e)
        }
    }
}
