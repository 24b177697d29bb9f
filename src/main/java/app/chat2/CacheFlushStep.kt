package app.chat2

class CacheFlushStep(val owner: PairingViewModel) {

    /**
     * Suspends until collect returns; every call builds a new collector for the server flow.
     */
    suspend fun run() {
        // 5 selects which update the shared collector applies
        owner.ipPairServer.busy.collect(PairSignalCollector(owner, 5));
    }

}
