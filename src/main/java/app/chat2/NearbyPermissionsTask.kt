package app.chat2

import app.data.keys.MessageLockManager
import app.transport.WireFormat
import j5.f_2
import q6.c_2

class NearbyPermissionsTask(private val owner: ChatListViewModel) {
    suspend fun run() {
        try {
            // The data channel is enabled on both the owner's preference and the transport
            // manager's preference.
            if (!owner.transportPreference.dataChannelEnabled) owner.transportPreference.dataChannelEnabled = true
            val keyManager = owner.fidoKeyManager
            // Identity keys are generated only when none exist, so existing keys are kept.
            if (!MessageLockManager.hasIdentityKey(keyManager)) MessageLockManager.ensureIdentityKeys(keyManager)
            // Without a fingerprint the call returns before the transport or service is started.
            val fp = MessageLockManager.getIdentityFingerprint(keyManager).getOrNull() ?: return
            // Strip spaces from the fingerprint before shortening it to the user id
            val hex12 = f_2.N(12, fp.replace(" ", "")).lowercase()
            // The user id is "user-" followed by the lowercased result of f_2.N.
            val userId = "user-$hex12"
            owner.transportManager.let { tm ->
                tm.transportPreference.dataChannelEnabled = true
                tm.startTransport(userId)
            }
            WireFormat.startService(owner.appContext)
            c_2.a.e("Nearby permissions granted – transport started")
        } catch (e: Exception) {
            c_2.a.d("onNearbyPermissionsGranted failed", arrayOfNulls<Any>(0), e)
        }
    }
}
