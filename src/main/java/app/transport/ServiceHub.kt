/*
 * Bundles the transport-layer services in one holder, together with a shared coroutine scope on
 * the Default dispatcher. Its supervisor job keeps one failing child from cancelling the others.
 * initialized is volatile, so a write from one thread is seen by the others.
 */
package app.transport

import app.chat.DeliveryWatchdog
import app.chat3.NotificationHelper
import app.data.session.LicenseManager
import app.rtc.PeerConnectionManager
import app.update.UpdateChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class ServiceHub(
    val webRtc: PeerConnectionManager,
    val transportManager: PeerTransport,
    val profileSyncService: ProfileSyncService,
    val deliveryWatchdog: DeliveryWatchdog,
    val turnCredentialRepository: LicenseManager,
    val appUpdateRepository: UpdateChecker,
    val notifications: NotificationHelper,
) {
    @Volatile var initialized: Boolean = false
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}
