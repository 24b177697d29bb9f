/*
 * Short-lived service that makes sure the peer transport is running for the local identity.
 * onCreate injects fields, registers a low-importance notification channel, starts the
 * incoming-message handler and raises the running flag. Each start command removes the
 * notification and checks the data-channel preference. It then derives an agent name from the
 * identity fingerprint, starts the transport and re-arms a 5-second timer that stops the service.
 * onDestroy cancels the timer and lowers the flag, so running is true only between onCreate and
 * onDestroy.
 */
package si.privarex.securechat.transport

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.chat.DeliveryWatchdog
import app.chat.IncomingMessageHandler
import dagger.hilt.android.AndroidEntryPoint
import app.data.keys.MessageLockManager
import app.logging.AppLogger
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import app.transport.BackgroundNetworkHolder
import app.transport.PeerTransport
import app.transport.TransportPrefs
import app.inject.injectTransportForegroundService
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject

/**
 * Service that makes sure the chat transport is started for the local identity
 * while the app is in the background.
 */
@AndroidEntryPoint
class TransportForegroundService : Service() {

    companion object {
        @JvmStatic
        val running = AtomicBoolean(false)

        private const val NOTIFICATION_ID = 1001
    }

    @Inject
    lateinit var webRtc: PeerConnectionManager

    @Inject
    lateinit var serviceState: SignalClient

    @Inject
    lateinit var pendingTransport: BackgroundNetworkHolder

    @Inject
    lateinit var transportPreference: TransportPrefs

    @Inject
    lateinit var transportManager: PeerTransport

    @Inject
    lateinit var dataChannelRegistrar: DeliveryWatchdog

    @Inject
    lateinit var fidoKeyManager: MessageLockManager

    @Inject
    lateinit var incomingMessageHandler: IncomingMessageHandler


    /**
     * Main-looper handler that runs timeoutTask; removing and re-posting that same Runnable is
     * what resets the timer.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val timeoutTask = Runnable {
        stopSelf()
    }

    override fun onCreate() {
        // The @Inject fields, as Hilt's generated base class would set them.
        (application as si.privarex.securechat.SecureChatApp).component.injectTransportForegroundService(this)
        super.onCreate()
        val channel = NotificationChannel(
            "transport_background",
            "Background connection",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Keeps secure chat reachable for new messages"
            setShowBadge(false)
        }
        // The channel is registered on every onCreate; registering an id that already exists only
        // updates its name and description.
        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        // The handler is started here and again on every start command.
        incomingMessageHandler.start()

        running.set(true)
        AppLogger.logger.info("TransportForegroundService onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Notification hidden in test mode – FCM wake only; service still stops after 5s.
        try { (getSystemService(NotificationManager::class.java))?.cancel(NOTIFICATION_ID) } catch (_: Exception) {}
        AppLogger.logger.info("FGS notification suppressed – FCM wake test")

        try {
            // When the data channel is off the service stops at once, without starting the handler
            // or arming the timer.
            if (!transportPreference.isDataChannelEnabled()) {
                AppLogger.logger.info("FGS: data channel OFF – not starting transport")
                stopSelf()
                return START_NOT_STICKY
            }
            if (MessageLockManager.hasIdentityKey(fidoKeyManager)) {
                MessageLockManager.getIdentityFingerprint(fidoKeyManager).getOrNull()?.let { fp ->
                    val agentName = "user-" + fp.replace(" ", "").take(12).lowercase()
                    transportManager.startIfNeeded(agentName)
                    AppLogger.logger.debug("Foreground service: transport ensured for $agentName")
                }
            }
        } catch (e: Exception) {
            // Failures are only logged; the handler start and timer below still run.
            AppLogger.logger.error("Foreground service failed to start transport", throwable = e)
        }
        incomingMessageHandler.start()
        // Each new start command pushes the stop out to 5 seconds after the latest start.
        handler.removeCallbacks(timeoutTask)
        handler.postDelayed(timeoutTask, 5000)

        // Sticky restart lets the system recreate the service after a kill; the timer still stops
        // it 5 seconds after each start.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // A pending stop is dropped so it can't fire against a destroyed instance.
        handler.removeCallbacks(timeoutTask)
        running.set(false)
        AppLogger.logger.info("TransportForegroundService onDestroy")
        super.onDestroy()
    }
}
