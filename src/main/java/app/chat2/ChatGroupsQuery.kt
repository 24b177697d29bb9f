/*
 * Collects the repository's observed group list into a kind-0 collector, so each emission
 * refreshes the view model's current group status.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope

class ChatGroupsQuery(
    private val viewModel: GroupChatViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        val _query = viewModel.groupRepository.observeGroups()
        _query.collect(ChatSyncCollector(viewModel, 0))
    }
}
