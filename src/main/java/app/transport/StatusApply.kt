package app.transport

suspend fun ProfileSyncService.statusApply(from: String, payload: ControlMessage) {
    // A payload that is not a Profile throws ClassCastException here.
    applyRemoteProfile(from, payload as Profile)
}
