/*
 * Drives CallController end to end between several simulated devices in one Robolectric process.
 * Each device has its own SignalClient connection and in-memory Room database, and all of them
 * share one test signalling server. start brings up the signalling and HTTP servers and points the
 * app at them before any device connects; stop closes every client and database the test created,
 * then both servers. Each test builds devices with device, drives calls through startCall, answer
 * and hangUp, waits on the main looper for ui phases, and checks the messages the server received
 * and the call-log rows each device stored.
 */
package app.call

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import app.data.session.LicenseManager
import app.signal.SignalClient
import app.transport.TwoPhones
import chat.model.Contact
import chat.model.Message
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import si.privarex.securechat.data.local.AppDatabase
import stubs.HttpStandIns
import stubs.SignalServer

/** Calls through the stand-in signalling server and the in-process org.webrtc stand-in, without a licence (no TURN). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CallControllerTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: SignalServer
    private lateinit var http: HttpStandIns
    /**
     * Collected so that stop can mark every client closed and cancel its socket after each test.
     */
    private val clients = mutableListOf<SignalClient>()
    private val dbs = mutableListOf<AppDatabase>()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun start() {
        server = SignalServer().start()
        server.pointApp()
        http = HttpStandIns(folder.root).start()
        http.pointApp()
    }

    @After fun stop() {
        clients.forEach { it.closed.set(true); it.webSocket?.cancel() }
        dbs.forEach { it.close() }
        server.stop()
        http.stop()
    }

    /** One device: its own socket and database, knowing the given peers as contacts. */
    private fun device(userId: String, vararg peers: String): Pair<CallController, AppDatabase> {
        // The user_profile preferences are shared by the whole process, so each call to device
        // overwrites them before building its UserProfileStore; the username is characters 5 to 7
        // of the id, so "user-ana000000001" gives "ana".
        context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
            .putString("user_id", userId).putString("username", userId.substring(5, 8)).commit()
        val photos = ContactPhotoStore(context)
        val client = SignalClient(UserProfileStore(context, photos))
        clients += client
        client.localId = userId
        client.connect()
        // Blocks until the server lists the user as online and the client reports connected, so
        // later offers can be routed; waitFor gives up after 5000 ms.
        waitFor { userId in server.online() && client.connected }
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).allowMainThreadQueries().build()
        dbs += db
        runBlocking {
            // Contact ids are "c-" plus the peer id, which callLog uses to find that contact's
            // messages.
            for (peer in peers) db.contactDao().upsert(Contact("c-$peer", peer, peer.substring(5, 8), ByteArray(0), "", 1L, null))
        }
        val controller = CallController(context, client, UserProfileStore(context, photos), LicenseManager(context), db.contactDao(), db.messageDao(), photos)
        // The controller collects the socket from now on.
        Thread.sleep(100)
        return controller to db
    }

    /** Waits, running the main looper (PeerRunnable is posted there). */
    private fun waitFor(cond: () -> Boolean) = TwoPhones.waitOnMainLooper(5000, cond)

    /**
     * Call-log entries are ordinary messages whose searchText starts with "CALLLOG:"; a null
     * searchText counts as empty and is left out.
     */
    private fun callLog(db: AppDatabase, peer: String): List<Message> =
        runBlocking { db.messageDao().getForContact("c-$peer") }.filter { it.searchText.orEmpty().startsWith("CALLLOG:") }

    private val ana = "user-ana000000001"
    private val bob = "user-bob000000001"

    @Test fun anIncomingOfferRingsAndAnsweringConnectsThenEitherHangupEndsAndLogs() {
        val (a, aDb) = device(ana, bob)
        val (b, bDb) = device(bob, ana)
        a.startCall(bob, false)
        waitFor { b.ui.value.phase == CallStatus.RINGING }
        assertEquals(ana, b.ui.value.peerId)
        assertEquals("ana", b.ui.value.name)
        assertFalse(b.ui.value.outgoing)
        // The caller also shows RINGING while its offer is still unanswered.
        assertEquals(CallStatus.RINGING, a.ui.value.phase)

        b.answer()
        waitFor { a.ui.value.phase == CallStatus.IN_CALL && b.ui.value.phase == CallStatus.IN_CALL }
        assertTrue(server.received.any { it.from == bob && it.type == "call_answer" })
        // Candidates of a call travel as call_ice, never as the data channel's ice.
        assertTrue(server.received.none { it.type == "ice" })
        // Without a licence there are no TURN credentials: no relay candidate is offered.
        val candidates = server.received.filter { it.type == "call_ice" }.map { it.json.get("candidate").asString }
        // isNotEmpty guards the none check, which would pass on an empty list.
        assertTrue(candidates.isNotEmpty() && candidates.none { "typ relay" in it })

        // The callee hangs up: both ends return to IDLE and each writes its call-log row.
        b.hangUp()
        waitFor { a.ui.value.phase == CallStatus.IDLE && callLog(aDb, bob).isNotEmpty() && callLog(bDb, ana).isNotEmpty() }
        assertEquals(CallStatus.IDLE, b.ui.value.phase)
        assertTrue(callLog(aDb, bob).single().isOutgoing)
        assertTrue(callLog(bDb, ana).single().searchText!!.startsWith("CALLLOG:Voice call 0:"))

        // A call the caller ends before an answer is logged as missed on the callee's side.
        a.startCall(bob, true)
        waitFor { b.ui.value.phase == CallStatus.RINGING }
        a.hangUp()
        // Two rows: the first call's entry plus the missed one.
        waitFor { b.ui.value.phase == CallStatus.IDLE && callLog(bDb, ana).size == 2 }
        assertTrue(callLog(bDb, ana).any { it.searchText == "CALLLOG:Missed video call" })
    }

    @Test fun aSecondOfferDuringACallIsAnsweredBusy() {
        val carol = "user-car000000001"
        val (a, _) = device(ana, bob)
        val (b, _) = device(bob, ana, carol)
        val (c, cDb) = device(carol, bob)
        a.startCall(bob, false)
        waitFor { b.ui.value.phase == CallStatus.RINGING }
        b.answer()
        waitFor { b.ui.value.phase == CallStatus.IN_CALL }

        // Bob is already IN_CALL with Ana, so Carol's offer is turned away.
        c.startCall(bob, false)
        waitFor { c.ui.value.phase == CallStatus.IDLE && callLog(cDb, bob).isNotEmpty() }
        // The refusal is a call_hangup from Bob addressed to Carol, and it leaves Bob's call with
        // Ana as it was.
        assertTrue(server.received.any { it.from == bob && it.type == "call_hangup" && it.json.get("to").asString == carol })
        assertEquals(CallStatus.IN_CALL, b.ui.value.phase)
        assertEquals(ana, b.ui.value.peerId)
        // Carol's only call-log row records the unanswered voice call.
        assertEquals("CALLLOG:Voice call, no answer", callLog(cDb, bob).single().searchText)
    }
}
