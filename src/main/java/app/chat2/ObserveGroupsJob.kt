/*
 * Collects the session's message flow, reading groupsWithNames for each emission.
 */
package app.chat2

internal class ObserveGroupsJob(
    private val syncer: ChatSession,
) {
    suspend fun run() {
        syncer.messages.collect { all ->
            val groups = syncer.groupsWithNames
        }
    }
}
