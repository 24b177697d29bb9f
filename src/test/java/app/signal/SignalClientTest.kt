/*
 * Runs real SignalClient instances against SignalServer, with HttpStandIns answering the HTTP
 * calls, and checks registration, lookup, relaying of every message type, wakes, presence and
 * reconnection. connect writes the profile that the client's UserProfileStore reads, starts the
 * client and returns only once the server lists the user online, so a test can send right away.
 * Flows are observed through next, which subscribes before the triggering send. waitFor polls for
 * effects that arrive without a flow. Every connected client is kept in clients so stop can end
 * them before the servers go down.
 */
package app.signal

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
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
import org.json.JSONObject
import stubs.HttpStandIns
import stubs.SignalServer

/** The signalling client and the jobs that rest on it, two SignalClients through the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SignalClientTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: SignalServer
    private lateinit var http: HttpStandIns
    private val clients = mutableListOf<SignalClient>()
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun start() {
        server = SignalServer().start()
        server.pointApp()
        http = HttpStandIns(folder.root).start()
        http.pointApp()
    }

    @After fun stop() {
        // Clients are marked closed and their sockets cancelled first, then the servers they talk
        // to are stopped.
        clients.forEach { it.closed.set(true); it.webSocket?.cancel() }
        server.stop()
        http.stop()
    }

    private fun connect(userId: String, username: String): SignalClient {
        // commit writes synchronously, so the UserProfileStore built next reads this user. Each
        // call overwrites the same two keys after earlier clients have already been built.
        context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
            .putString("user_id", userId).putString("username", username).commit()
        val client = SignalClient(UserProfileStore(context, ContactPhotoStore(context)))
        clients += client
        // localId is set before connect; it is the id the server must then report online.
        client.localId = userId
        client.connect()
        waitFor { userId in server.online() }
        return client
    }

    /**
     * Polls cond every 20 ms and throws IllegalStateException("timed out") through check once ms
     * has passed. cond is tested before the deadline, so a condition met on the last poll still
     * passes. The default 5000 ms gives about 250 polls.
     */
    private fun waitFor(ms: Long = 5000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Subscribes now, so nothing sent after this call is missed. */
    private fun <T> CoroutineScope.next(flow: Flow<T>, pred: (T) -> Boolean = { true }): Deferred<T> =
        async(start = CoroutineStart.UNDISPATCHED) { withTimeout(5000) { flow.first(pred) } }

    @Test fun twoClientsRegisterLookUpAndRelayAnOffer() = runBlocking {
        val ana = connect("user-ana000000001", "Ana")
        // Bob's username is registered with surrounding spaces, which the lookup below still
        // matches.
        val bob = connect("user-bob000000001", "  Bob ")
        assertEquals(ConnectionState.CONNECTED, bob.connectionState.value)
        assertEquals("user-bob000000001", bob.localPeerId.value)

        // The name is looked up trimmed, lower-cased and without spaces.
        val found = ana.lookupEmail(" B o B ")!!
        assertEquals("user-bob000000001", found.userId)
        assertTrue(found.online)

        // next subscribes to bob.events before ana sends, so the offer cannot arrive unseen.
        val arrived = next(bob.events)
        val offer = OfferMessage(ana.localId, found.userId, "v=0 offer")
        ana.send(offer)
        assertEquals(offer, arrived.await())

        // Each open posts the app version to the hello endpoint.
        waitFor { http.at("/chat/api/hello.php").size == 2 }
        // Two hellos arrive, one per client; the body containing ana picks Ana's post.
        val hello = JSONObject(http.at("/chat/api/hello.php").first { "ana" in it.body }.body)
        assertEquals("user-ana000000001", hello.getString("userId"))
        assertEquals(365, hello.getInt("versionCode"))
    }

    @Test fun everyRelayedTypeArrivesAsTheMessageThatWasSent() = runBlocking {
        val a = connect("user-a00000000001", "alpha")
        val b = connect("user-b00000000001", "bravo")
        val (f, t) = a.localId to b.localId
        val sent = listOf(
            OfferMessage(f, t, "o"), AnswerMessage(f, t, "a"),
            IceCandidateMessage(1, f, t, "candidate:1", null), IceCandidateMessage(0, f, t, "candidate:2", "0"),
            HangupMessage(f, t), ReadyMessage(f, t),
            CallOfferMessage(f, t, "co", true), CallAnswerMessage(f, t, "ca"),
            CallIceMessage(2, f, t, "candidate:3", "audio"), CallHangupMessage(f, t),
            PresenceMessage(f, t, "AWAY", 1_700_000_000), PresenceMessage(f, t, "ONLINE", 0),
            PairInviteMessage(f, t, "s", "pk", "fp", "Alpha", "QUJD"),
            PairAcceptMessage(f, t, "s", "pk", "fp", "Alpha", null),
            PairRejectMessage(f, t, "busy"),
            GroupInviteMessage(f, t, "g1", "Team", "[\"x\"]", "Alpha"),
            GroupInviteAcceptMessage(f, t, "g1", "Alpha"), GroupInviteRejectMessage(f, t, "g1", "no"),
            GroupKeyOfferMessage(f, t, "g1", "Team", "Alpha", "pk", "fp"),
            GroupKeyAcceptMessage(f, t, "g1", "Alpha", "pk", "fp"), GroupKeyRejectMessage(f, t, "g1", "no"),
            GroupMetaUpdateMessage(f, t, "g1", "Team", "QUJD", "[]"), GroupMetaUpdateMessage(f, t, "g1", "Team", null, ""),
        )
        // A new subscription before each send pairs every arrival with the message just sent.
        // assertEquals compares them with equals, so nullable fields are covered both set and
        // null: the two ICE candidates, the pair accept and the two group meta updates.
        for (m in sent) {
            val arrived = next(b.incoming)
            a.send(m)
            assertEquals(m, arrived.await())
        }
    }

    @Test fun aTakenUsernameIsRefused() = runBlocking {
        val ana = connect("user-ana000000001", "ana")
        // ANA differs from ana only by case, and the server refuses it as a taken name.
        val other = connect("user-eve000000001", "ANA")
        assertFalse(other.registerAndAwait(5000)!!.aliasOk)
        // The first holder keeps the name, and registering it again is no clash.
        assertEquals(ana.localId, other.lookupEmail("ana")!!.userId)
        assertTrue(ana.registerAndAwait(5000)!!.aliasOk)
    }

    /**
     * Two hundred registrations in a row, each with a 2000 ms wait, must each see their own
     * acknowledgement.
     */
    @Test fun everyRegisterGetsItsAcknowledgement() = runBlocking {
        val ana = connect("user-ana000000001", "ana")
        // The reply on 127.0.0.1 is fast; a waiter that starts listening late misses it.
        repeat(200) { assertTrue(ana.registerAndAwait(2000)!!.aliasOk) }
    }

    @Test fun aFrameToAUserWhoIsNotConnectedComesBackAsPeerOffline() = runBlocking {
        val ana = connect("user-ana000000001", "ana")
        val offline = next(ana.peerOffline)
        ana.send(OfferMessage(ana.localId, "user-gone00000001", "o"))
        assertEquals("user-gone00000001", offline.await())
        // A wake for that user is kept for a push instead.
        ana.sendWake("user-gone00000001")
        // server.wakes records each held wake as a sender-to-target pair.
        waitFor { server.wakes.contains(ana.localId to "user-gone00000001") }
    }

    @Test fun wakePresenceAndServerPing() = runBlocking {
        val ana = connect("user-ana000000001", "ana")
        val bob = connect("user-bob000000001", "bob")
        val woken = next(bob.wake)
        ana.sendWake(bob.localId)
        assertEquals(ana.localId, woken.await())

        val status = next(bob.peerStatus)
        // sendPresence is called on the SignalClient companion with the sending client; Bob's
        // peerStatus pairs the sender with the status.
        SignalClient.sendPresence(ana, "AWAY")
        assertEquals(ana.localId to "AWAY", status.await())

        val snapshot = next(ana.incoming) { it is PresenceSnapshotMessage }
        ana.send(PresenceQueryMessage(ana.localId, bob.localId))
        // The snapshot must list Ana then Bob, in that order.
        assertEquals(listOf(ana.localId, bob.localId), (snapshot.await() as PresenceSnapshotMessage).peers)

        // serverPing reports whether the ping went out; Ana's server_pong then shows up in
        // server.received.
        assertTrue(server.serverPing(ana.localId))
        waitFor { server.received.any { it.from == ana.localId && it.type == "server_pong" } }
    }

    @Test fun theClientReconnectsAndRegistersAgainAfterTheServerDrops() = runBlocking {
        val ana = connect("user-ana000000001", "ana")
        val bob = connect("user-bob000000001", "bob")
        server.dropAll()
        // Waiting for the drop first keeps the next wait from passing on the old connection.
        waitFor { !ana.connected }
        // The first retry comes after 2 s.
        waitFor(8000) { ana.connected && bob.connected && server.online().size == 2 }
        val arrived = next(bob.incoming)
        ana.send(ReadyMessage(ana.localId, bob.localId))
        assertEquals(ReadyMessage(ana.localId, bob.localId), arrived.await())
    }
}
