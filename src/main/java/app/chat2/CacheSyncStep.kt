package app.chat2

class CacheSyncStep(val owner: GroupChatViewModel) {

    /**
     * Suspends until collect returns; every call builds a new collector for the messages flow.
     */
    suspend fun run() {
        // 4 selects which update the shared collector applies
        owner.messages.collect(ChatSyncCollector(owner, 4));
    }

}
