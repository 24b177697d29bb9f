package app.chat2

import app.transport.WireFormat
import app.logging.AppLogger

class NearbyPermissionsTask(private val owner: ChatListViewModel) {
    suspend fun run() {
        try {
            // The data channel is enabled on both the owner's preference and the transport
            // manager's preference.
            if (!owner.transportPreference.isDataChannelEnabled()) owner.transportPreference.setDataChannelEnabled(true)
            val keyManager = owner.fidoKeyManager
            // Identity keys are generated only when none exist, so existing keys are kept.
            if (!keyManager.hasIdentityKey()) keyManager.ensureIdentityKeys()
            // Without a fingerprint the call returns before the transport or service is started.
            val fp = keyManager.getIdentityFingerprint().getOrNull() ?: return
            // Strip spaces from the fingerprint before shortening it to the user id
            val hex12 = fp.replace(" ", "").take(12).lowercase()
            // The user id is "user-" followed by the lowercased first 12 characters.
            val userId = "user-$hex12"
            owner.transportManager.let { tm ->
                tm.transportPreference.setDataChannelEnabled(true)
                tm.startTransport(userId)
            }
            WireFormat.startTransportService(owner.appContext)
            AppLogger.info("Nearby permissions granted – transport started")
        } catch (e: Exception) {
            AppLogger.error("onNearbyPermissionsGranted failed", arrayOfNulls<Any>(0), e)
        }
    }
}
