package app.chat2

// Collects WebRTC events (handler 2) for as long as the scope lives.
private suspend fun CallViewModel.collectWebRtcEvents(): Nothing {
    // Suspends forever while collecting; cancelling the scope is the only exit.
    webRtcClient.events.collect(CallFlowCollector(this, 2))
}
