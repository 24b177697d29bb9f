package app.transport

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import device.AndroidKeyStoreStandIn
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp

/** The TURN reachability probe and the transport status it gives (the test hosts file puts the TURN host here). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TurnProbeTest {
    @Test fun theStatusSaysTurnOkWhileTheRelayPortAnswersAndARecentResultIsReused() {
        AndroidKeyStoreStandIn.install()
        val app = ApplicationProvider.getApplicationContext<SecureChatApp>()
        val transport = app.component.peerTransportProvider.get()
        val probe = app.component.turnProbeProvider.get()
        fun statusBecomes(detail: String) {
            val end = System.currentTimeMillis() + 10_000
            // The loop ends when the text matches or after 10 s, whichever comes first, so the
            // assertion below reports the last text seen on a timeout.
            while (transport.statusFlow.value.detail != detail && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertEquals(detail, transport.statusFlow.value.detail)
        }
        // The listener's use block closes the socket at its end, so the later forced probe has
        // nothing to connect to.
        ServerSocket(3478, 5, InetAddress.getByName("127.0.0.1")).use {
            assertTrue(runBlocking { probe.checkTcpReachable(force = true) })
            statusBecomes("Down \u00b7 TURN OK \u2013 waiting for peer")
        }
        // A success is reused for 45 s unless the check is forced.
        assertTrue(runBlocking { probe.checkTcpReachable() })
        // Forcing skips the cached success and probes the now closed port.
        assertFalse(runBlocking { probe.checkTcpReachable(force = true) })
        statusBecomes("Down \u00b7 TURN unreachable")
    }
}
