package app.transport

suspend fun ProfileSyncService.statusApply(from: String, payload: SignalPayload) {
    // A payload that is not a ProfilePayload throws ClassCastException here.
    applyRemoteProfile(from, payload as ProfilePayload)
}
