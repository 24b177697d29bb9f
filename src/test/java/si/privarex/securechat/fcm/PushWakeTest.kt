// Held out of src/test/java until its classes compile in the build (the transport chain: WireFormat ->
// TransportForegroundService -> PeerTransport/IncomingMessageHandler, and SecureChatApp's component).
// Move it to src/test/java/si/privarex/securechat/fcm then.
package si.privarex.securechat.fcm

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.messaging.RemoteMessage
import device.AndroidKeyStoreStandIn
import java.io.File
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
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
 * J9: what the FCM backend would do (deliver a data message, hand out a new token) is done here
 * to the app's messaging service; the push registration server is the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PushWakeTest {
    private val http = HttpStandIns(File(System.getProperty("java.io.tmpdir")))
    private val signal = SignalServer()

    @Before
    fun setUp() {
        http.start().pointApp()
        signal.start()
        signal.pointApp()
        AndroidKeyStoreStandIn.install()
        TransportForegroundService.running.set(false)
        OsmiFirebaseMessagingService.lastWakeTime = 0L
    }

    @After
    fun tearDown() {
        http.stop()
        signal.stop()
    }

    private fun service() = Robolectric.buildService(OsmiFirebaseMessagingService::class.java).create().get()

    private fun wake() = RemoteMessage.Builder("server@fcm.googleapis.com").addData("reason", "wake").build()

    @Test
    fun dataMessageStartsTheTransportServiceAndNewTokenIsRegistered() {
        val app = ApplicationProvider.getApplicationContext<SecureChatApp>()
        app.component.userProfileStoreProvider.get().setUserId("user-0123456789ab")
        val service = service()

        service.onMessageReceived(wake())
        assertEquals(TransportForegroundService::class.java.name, shadowOf(app).nextStartedService?.component?.className)

        service.onNewToken("token-1")
        val deadline = System.currentTimeMillis() + 5_000
        while (http.at("/chat/api/fcm-register.php").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val sent = JSONObject(http.at("/chat/api/fcm-register.php").single().body)
        assertEquals("user-0123456789ab", sent.getString("userId"))
        assertEquals("token-1", sent.getString("token"))
        assertTrue(sent.getBoolean("enabled"))
    }

    @Test
    fun wakeSwitchedOffStartsNothing() {
        val app = ApplicationProvider.getApplicationContext<SecureChatApp>()
        app.component.transportPrefsProvider.get().fcmWakeEnabledState.value = false
        service().onMessageReceived(wake())
        assertNull(shadowOf(app).nextStartedService)
    }
}
