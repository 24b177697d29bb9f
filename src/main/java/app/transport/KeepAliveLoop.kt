/*
 * Refreshes profiles every profileTtl until cancelled, starting after one full interval.
 */
package app.transport

import kotlinx.coroutines.delay

suspend fun ProfileSyncService.keepAliveLoop() {
    while (true) {
        delay(profileTtl)
        refreshProfiles()
    }
}
