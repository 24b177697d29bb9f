package app.chat2

suspend fun ChatViewModel.scheduleStart() {
        var started = false
        // Collects for the lifetime of the caller; a StateFlow never completes
        transportManager.transportState.collect { state ->
            if (!started) {
                started = true
                onTransportState(state)
            }
        }
    }
