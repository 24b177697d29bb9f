/*
 * Collects the view model's member list into a kind-1 collector, which rebuilds the member
 * public-key map on each emission.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope

class ContactObserverCoroutine(
    private val viewModel: GroupChatViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        val _query = viewModel.members
        _query.collect(ChatSyncCollector(viewModel, 1))
    }
}
