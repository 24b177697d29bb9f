package si.privarex.securechat.fcm

import android.app.NotificationManager
import android.app.Service
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import device.AndroidKeyStoreStandIn
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import si.privarex.securechat.transport.TransportForegroundService
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * What the FCM backend would do (deliver a data message, hand out a new token) is done
 * here to the app's messaging service; the wake starts the keep-alive service (as WireFormat starts
 * it for the transport), which stops once the data channel is switched off. The push registration
 * server is the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushWakeTest {
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.install()
        TransportForegroundService.running.set(false)
        OsmiFirebaseMessagingService.lastWakeTime = 0L
    }

    private fun service() = Robolectric.buildService(OsmiFirebaseMessagingService::class.java).create().get()

    private fun wake() = RemoteMessage.Builder("server@fcm.googleapis.com").addData("reason", "wake").build()

    @Test
    fun aWakeStartsTheKeepAliveServiceWhichStopsWhenTheTransportIsSwitchedOff() {
        val service = service()
        shadowOf(app).clearStartedServices()
        service.onMessageReceived(wake())
        val intent = shadowOf(app).nextStartedService
        assertEquals(TransportForegroundService::class.java.name, intent?.component?.className)

        val controller = Robolectric.buildService(TransportForegroundService::class.java, intent).create()
        val keepAlive = controller.get()
        assertEquals(Service.START_STICKY, keepAlive.onStartCommand(intent, 0, 1))
        // The code posts no notification (notification 1001 is cancelled); its channel is what it sets up.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("transport_background"))
        assertFalse(shadowOf(keepAlive).isStoppedBySelf)

        app.component.transportPrefsProvider.get().setDataChannelEnabled(false)
        assertEquals(Service.START_NOT_STICKY, keepAlive.onStartCommand(intent, 0, 2))
        assertTrue(shadowOf(keepAlive).isStoppedBySelf)
        controller.destroy()
        assertFalse(TransportForegroundService.running.get())
    }

    @Test
    fun aNewTokenIsRegistered() {
        app.component.userProfileStoreProvider.get().setUserId("user-0123456789ab")
        http.received.clear()
        service().onNewToken("token-1")
        val deadline = System.currentTimeMillis() + 5_000
        while (http.at("/chat/api/fcm-register.php").none { "token-1" in it.body } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val sent = JSONObject(http.at("/chat/api/fcm-register.php").single { "token-1" in it.body }.body)
        assertEquals("user-0123456789ab", sent.getString("userId"))
        assertEquals("token-1", sent.getString("token"))
        assertTrue(sent.getBoolean("enabled"))
    }

    @Test
    fun wakeSwitchedOffStartsNothing() {
        app.component.transportPrefsProvider.get().fcmWakeEnabledState.value = false
        val service = service()
        shadowOf(app).clearStartedServices()
        service.onMessageReceived(wake())
        assertNull(shadowOf(app).nextStartedService)
    }

    companion object {
        // The stand-in servers, once for all tests, before any application is made.
        val http = HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().apply { pointApp() }
        init {
            SignalServer().start().pointApp()
        }
    }
}
