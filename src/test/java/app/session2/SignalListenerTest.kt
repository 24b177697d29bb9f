package app.session2

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import app.signal.ConnectionState
import app.signal.SignalClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.HttpStandIns
import stubs.SignalServer

/** SignalClient's socket listener (SessionHelper kind 25) against the signalling stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignalListenerTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: SignalServer
    private lateinit var http: HttpStandIns
    private lateinit var client: SignalClient

    @Before fun start() {
        server = SignalServer().start().also { it.pointApp() }
        http = HttpStandIns(folder.root).start().also { it.pointApp() }
        val context: Context = ApplicationProvider.getApplicationContext()
        client = SignalClient(UserProfileStore(context, ContactPhotoStore(context)))
        client.localId = "user-0123456789ab"
    }

    @After fun stop() {
        client.closed.set(true)
        server.stop()
        http.stop()
    }

    private fun await(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out: $what")
            Thread.sleep(20)
        }
    }

    @Test
    fun openRegistersAndPostsTheVersion() {
        client.connect()
        await("connected") { client.connectionState.value == ConnectionState.CONNECTED }
        await("registered") { server.online() == listOf("user-0123456789ab") }
        await("hello") { http.at("/chat/api/hello.php").isNotEmpty() }
        assertEquals("user-0123456789ab", org.json.JSONObject(http.at("/chat/api/hello.php")[0].body).getString("userId"))
    }

    @Test
    fun theReplacedSocketsFailureLeavesTheNewConnectionStanding() {
        client.connect()
        await("connected") { client.connectionState.value == ConnectionState.CONNECTED }
        client.reconnectNow()
        await("connected again") { client.isConnected }
        val socket = client.socket
        // Past the first reconnect delay (2 s): no reconnect was scheduled by the old socket.
        Thread.sleep(2500)
        assertSame(socket, client.socket)
        assertEquals(ConnectionState.CONNECTED, client.connectionState.value)
    }
}
