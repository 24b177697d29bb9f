// Held out of src/test/java until its classes compile in the build (the transport chain: WireFormat ->
// TransportForegroundService -> PeerTransport/IncomingMessageHandler, and SecureChatApp's component).
// Move it to src/test/java/si/privarex/securechat/transport then.
package si.privarex.securechat.transport

import android.app.NotificationManager
import android.app.Service
import androidx.test.core.app.ApplicationProvider
import app.transport.WireFormat
import device.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import java.io.File
import stubs.HttpStandIns
import stubs.SignalServer

/** J8: the keep-alive service as WireFormat starts it, and its stop once the data channel is off. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class KeepAliveServiceTest {
    private val http = HttpStandIns(File(System.getProperty("java.io.tmpdir")))
    private val signal = SignalServer()

    @Before
    fun pointTheAppHere() {
        http.start().pointApp()
        signal.start()
        signal.pointApp()
    }

    @After
    fun stopServers() {
        http.stop()
        signal.stop()
    }

    @Test
    fun startsWithItsChannelAndStopsWhenTheTransportIsSwitchedOff() {
        AndroidKeyStoreStandIn.install()
        TransportForegroundService.running.set(false)
        val app = ApplicationProvider.getApplicationContext<SecureChatApp>()

        WireFormat.startTransportService(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(TransportForegroundService::class.java.name, intent.component?.className)
        val controller = Robolectric.buildService(TransportForegroundService::class.java, intent).create()
        val service = controller.get()
        assertEquals(Service.START_STICKY, service.onStartCommand(intent, 0, 1))
        // The code posts no notification (notification 1001 is cancelled); its channel is what it sets up.
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("transport_background"))
        assertFalse(shadowOf(service).isStoppedBySelf)

        app.component.transportPrefsProvider.get().setDataChannelEnabled(false)
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(intent, 0, 2))
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()
        assertFalse(TransportForegroundService.running.get())
    }
}
