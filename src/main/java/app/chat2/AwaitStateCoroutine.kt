package app.chat2

// Collects connection state updates (handler 0) for as long as the scope lives.
private suspend fun CallViewModel.collectConnectionState(): Nothing {
    // Nothing as return type compiles only because this collect never returns.
    connectionMonitor.state.collect(CallFlowCollector(this, 0))
}
