/*
 * Handles Firebase data messages by briefly holding a wake lock and asking WireFormat to start the
 * transport service; nothing is shown to the user. A message is dropped when the user has turned
 * FCM wake off or when it arrives within 4 seconds of the last accepted one. New tokens are
 * uploaded only while wake is enabled. The injected fields are filled in onCreate, before any
 * callback reads them.
 */
package si.privarex.securechat.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import app.logging.AppLogger
import app.domain.contacts.FcmTokenUploader
import app.transport.TransportPrefs
import app.transport.WireFormat
import app.inject.injectOsmiFirebaseMessagingService

/**
 * Minimal FCM receiver: data-only "reason" payload wakes the app so transport can reconnect.
 * Does not show notifications.
 */
@AndroidEntryPoint
class OsmiFirebaseMessagingService : FirebaseMessagingService() {

    @Inject
    lateinit var registrar: FcmTokenUploader

    @Inject
    lateinit var transportPreference: TransportPrefs

    companion object {
        /**
         * One timestamp shared by every instance of the service; it is volatile so each message
         * thread sees the latest write.
         */
        @JvmStatic
        @Volatile
        var lastWakeTime = 0L
    }

    override fun onCreate() {
        // The @Inject fields, as Hilt's generated base class would set them.
        (application as si.privarex.securechat.SecureChatApp).component.injectOsmiFirebaseMessagingService(this)
        super.onCreate()
    }

    override fun onMessageReceived(message: RemoteMessage) {
        if (!transportPreference.isFcmWakeEnabled()) {
            AppLogger.logger.info("FCM ignored – user disabled wake")
            return
        }

        val now = System.currentTimeMillis()
        // Example: with an accepted message at 10000 ms, one at 12500 is dropped (2500 < 4000) and
        // one at 14000 passes. Dropped messages don't update the time, so they never extend the
        // window.
        if (now - lastWakeTime < 4_000) return
        lastWakeTime = now

        val reason = message.data["reason"] ?: "wake"
        AppLogger.logger.info("FCM $reason (no background notification)")

        // Make sure the device stays awake long enough for the transport to reconnect.
        try {
            val pm = applicationContext.getSystemService(POWER_SERVICE) as android.os.PowerManager
            val wl = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "demo:fcm-wake")
            // The lock is released only by this 25-second timeout; nothing here releases it
            // earlier.
            wl.acquire(25_000L)
            AppLogger.logger.info("FCM wake lock 25s")
        } catch (e: Exception) {
            AppLogger.logger.warn("FCM wake lock", throwable = e)
        }

        // This is a separate try, so a wake-lock failure doesn't stop the transport start.
        try {
            WireFormat.startTransportService(applicationContext)
        } catch (e: Exception) {
            AppLogger.logger.warn("FCM start service", throwable = e)
        }
    }

    override fun onNewToken(token: String) {
        AppLogger.logger.info("FCM new token")
        // While wake is disabled the new token is not uploaded at all.
        if (transportPreference.isFcmWakeEnabled()) {
            registrar.uploadToken(token, enabled = true)
        }
    }
}
