package app.chat2

class CacheRefreshStep(val owner: GroupChatViewModel) {

    /**
     * Suspends until collect returns; every call builds a new collector for the members flow.
     */
    suspend fun run() {
        // 3 selects which update the shared collector applies
        owner.members.collect(ChatSyncCollector(owner, 3));
    }

}
