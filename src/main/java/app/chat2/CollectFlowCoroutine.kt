package app.chat2

// Collects the session's active flag (handler 1) for as long as the scope lives.
private suspend fun CallViewModel.collectSessionActive(): Nothing {
    // This collect never completes normally; the coroutine ends only by cancellation.
    callSession.isActive.collect(CallFlowCollector(this, 1))
}
