/*
 * Every 30 s, after a first 30 s wait, reapplies current presence without notifying peers.
 */
package app.transport

import kotlinx.coroutines.delay

suspend fun ProfileSyncService.periodicRefresh() {
    delay(30_000L)
    while (true) {
        setStatus(localPresenceTracker.presenceState.value, notifyPeers = false)
        delay(30_000L)
    }
}
