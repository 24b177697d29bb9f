/*
 * Calls markAbandoned for this view model's groupId and swallows any failure from the DAO.
 */
package app.chat2

class RetryPendingSendJob(private val viewModel: GroupChatViewModel) {
    suspend fun run() {
        try {
            viewModel.groupRepository.dao.markAbandoned(viewModel.groupId)
        } catch (e: Exception) {
            // Best-effort cleanup.
        }
    }
}
