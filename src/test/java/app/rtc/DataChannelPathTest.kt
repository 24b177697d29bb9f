/*
 * Runs two PeerConnectionManagers in one process and connects them in one of two ways: through the
 * manual offer/answer calls (pair), or through a local SignalServer (onSignaling, then offer).
 * manager() builds each side with its own stores and initialize(userId). waitFor polls a condition
 * for up to 5 s. receive() subscribes to frameEvents before a block sends a frame, then returns
 * the (sender, bytes) pair. The tests check delivery both ways, chunk reassembly, keepalive
 * handling, liveness despite idle data, which side offers, and glare resolution. The signalling
 * server is started and pointed at in start(), before any manager is built.
 */
package app.rtc

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.chat.UserProfileStore
import app.chat3.ActiveChatTracker
import app.chat3.ContactPhotoStore
import app.data.session.LicenseManager
import app.signal.SignalClient
import app.transport.PeerPresenceStore
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription
import stubs.SignalServer

/**
 * Two PeerConnectionManagers in one process, joined over the org.webrtc stand-in by the app's own
 * manual offer/answer path (the one path that builds a connection without the TURN licence check).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataChannelPathTest {
    /**
     * A getter, so each access reads the application context Robolectric has set up for the
     * current test.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val server = SignalServer()

    @Before fun start() {
        server.start()
        server.pointApp()
    }

    @After fun stop() = server.stop()

    /**
     * Each side gets its own UserProfileStore and LicenseManager over the shared context. The only
     * thing that tells the two managers apart is the id passed to initialize().
     */
    private fun manager(userId: String): PeerConnectionManager {
        val profiles = UserProfileStore(context, ContactPhotoStore(context))
        return PeerConnectionManager(
            context, SignalClient(profiles), PeerPresenceStore(), LicenseManager(context), ActiveChatTracker(context),
        ).also { it.initialize(userId) }
    }

    /**
     * check() throws IllegalStateException naming the awaited condition, so a stall fails the test
     * with a message instead of hanging.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + 5_000
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            Thread.sleep(10)
        }
    }

    /** A offers, B answers, A applies the answer: both sides end with an open channel under the other's id. */
    private fun pair(a: PeerConnectionManager, b: PeerConnectionManager) {
        // The create calls are suspend functions; getOrThrow turns a failed Result into a test
        // failure at this exact step.
        val offer = runBlocking { a.createManualOffer("A") }.getOrThrow()
        val answer = runBlocking { b.createManualAnswer(offer, "B") }.getOrThrow()
        assertTrue(a.applyManualAnswer(answer).isSuccess)
        // Channels open asynchronously after the answer is applied, and each side files its
        // channel under the other's localUserId.
        waitFor("open channels") { a.isChannelOpen(b.localUserId) && b.isChannelOpen(a.localUserId) }
    }

    private fun receive(m: PeerConnectionManager, block: () -> Unit): Pair<String, ByteArray> = runBlocking {
        // Collects on Dispatchers.Default so the collector runs while this thread sleeps and
        // sends. withTimeout makes await() fail after 5 s instead of blocking forever.
        val next = async(Dispatchers.Default) { withTimeout(5_000) { m.frameEvents.first() } }
        // Lets the collector subscribe before the frame is sent (frameEvents does not replay).
        Thread.sleep(50)
        block()
        next.await()
    }

    @Test fun bytesSentOnOneSideArriveWholeOnTheOtherAndAReplyComesBack() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        pair(a, b)
        val text = "hello over the data channel".toByteArray()
        val (from, bytes) = receive(b) {
            assertTrue(PeerConnectionManager.sendBytes(a.dataChannels["user-bbb"]!!, "user-bbb", text).isSuccess)
        }
        assertEquals("user-aaa", from)
        assertArrayEquals(text, bytes)
        // The reply is shaped like an ack frame, and the test still expects it delivered
        // byte-for-byte as an ordinary frame.
        val ack = "OSC1{\"t\":\"ack\",\"h\":\"00\"}".toByteArray()
        val (ackFrom, ackBytes) = receive(a) {
            assertTrue(PeerConnectionManager.sendBytes(b.dataChannels["user-aaa"]!!, "user-aaa", ack).isSuccess)
        }
        assertEquals("user-bbb", ackFrom)
        assertArrayEquals(ack, ackBytes)
    }

    @Test fun chunkFramesReassembleInAnyOrderAndADuplicateDoesNotCompleteEarly() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        pair(a, b)
        // A repeating 0..250 pattern, so any chunk placed at the wrong offset changes the bytes
        // and breaks the comparison.
        val whole = ByteArray(40_000) { (it % 251).toByte() }
        // The three parts are 16,000, 16,000 and 8,000 bytes long.
        val parts = listOf(0 until 16_000, 16_000 until 32_000, 32_000 until 40_000).map { whole.sliceArray(it) }
        // Frame layout: a 4-byte "OSC3" tag, a 4-byte message id (77), a 2-byte index and a 2-byte
        // total (3), then the payload. That is 12 header bytes, so the frame for index 2 is 12 +
        // 8,000 = 8,012 bytes.
        fun frame(index: Int) = ByteBuffer.allocate(12 + parts[index].size)
            .put("OSC3".toByteArray()).putInt(77).putShort(index.toShort()).putShort(3).put(parts[index]).array()
        val channel = a.dataChannels["user-bbb"]!!
        val (_, bytes) = receive(b) {
            // The order is 2, 0, 0, 1. After the duplicate 0, three frames have arrived but only
            // two distinct indices are held. A receiver that counted frames would finish too
            // early; the whole array is correct only after index 1 arrives.
            for (i in listOf(2, 0, 0, 1)) PeerConnectionManager.sendBytes(channel, "user-bbb", frame(i))
        }
        assertArrayEquals(whole, bytes)
        assertTrue(b.pendingOffers.isEmpty())
    }

    @Test fun aKeepalivePingIsAnsweredAndNeitherFrameReachesTheApp() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        pair(a, b)
        // Removing the entry means the wait below can pass only once a new ack is recorded.
        a.lastSeenTimes.remove("user-bbb")
        val ping = a.buildPingPayload(a.pingMarker)
        // Sent straight on the channel as binary, bypassing sendBytes, so the ping frame arrives
        // exactly as buildPingPayload made it.
        a.dataChannels["user-bbb"]!!.send(DataChannel.Buffer(ByteBuffer.wrap(ping), true))
        waitFor("keepalive ack") { a.lastSeenTimes["user-bbb"] != null }
        assertEquals(0, b.frameEvents.replayCache.size)
    }

    @Test fun anOpenChannelWithFreshKeepaliveAcksStaysLiveAfterTwentySecondsWithoutData() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        pair(a, b)
        val now = System.currentTimeMillis()
        // Data was last received 25 s ago, past the twenty seconds in the test name, but a
        // keepalive was seen 1 s ago; the test expects the fresh keepalive to keep the peer live
        // and listed as open.
        a.lastRxTimes["user-bbb"] = now - 25_000
        a.lastSeenTimes["user-bbb"] = now - 1_000
        assertTrue(a.isLive("user-bbb"))
        assertEquals(listOf("user-bbb"), a.getOpenPeers())
    }

    @Test fun withoutTurnCredentialsTheOffererBuildsNoConnection() {
        val a = manager("user-aaa")
        // The peer is marked as needing a channel, so connectTo is asked for real work, yet no
        // connection and no offer time must appear.
        a.needsChannel.add("user-bbb")
        a.connectTo("user-bbb", key = true)
        assertNull(a.peerConnections["user-bbb"])
        assertNull(a.offerSentAt["user-bbb"])
        // Resuming from idle must not build the connection either while no TURN credentials are
        // held.
        a.resumeFromIdle()
        assertNull(a.peerConnections["user-bbb"])
    }

    @Test fun onlyTheSmallerIdOffers() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        // "user-aaa" sorts before "user-bbb" as a string, so a is the offerer and b is not.
        assertTrue(a.isOffererFor("user-bbb"))
        assertFalse(b.isOffererFor("user-aaa"))
        // The answerer only nudges: no connection of its own.
        b.connectTo("user-aaa", key = true)
        assertNull(b.peerConnections["user-aaa"])
    }

    /** Both managers on the signalling stand-in under their own ids. */
    private fun onSignaling(vararg managers: PeerConnectionManager) {
        for (m in managers) {
            // The id is set before connect() so the register frame carries the manager's own id.
            m.signalingClient.localId = m.localUserId
            m.signalingClient.connect()
        }
        // The registered ids are compared with a sorted list, so server.online() must report them
        // in sorted order.
        waitFor("all registered") { server.online() == managers.map { it.localUserId }.sorted() }
        // On connect without TURN credentials each manager runs one recovery that disposes every
        // connection not yet open; an offer made before it ends would be lost.
        waitFor("post-connect recovery") { managers.all { it.lastRecoveryAt.get() != 0L } }
        Thread.sleep(300)
    }

    /**
     * connectTo from its first call past the TURN check: a connection, its channel, and an offer
     * whose local description goes out through signaling.
     */
    private fun offer(from: PeerConnectionManager, to: String) {
        // `!!` fails the test here if the manager refuses to build a connection.
        val pc = from.createPeerConnection(to)!!
        // The channel is bound under `to` before the offer, so dataChannels[to] and
        // isChannelOpen(to) find it once it opens.
        from.bindDataChannel(to, pc.createDataChannel("securechat", DataChannel.Init()))
        from.offerSentAt[to] = System.currentTimeMillis()
        pc.createOffer(object : SdpObserver {
            override fun onCreateSuccess(desc: SessionDescription?) {
                pc.setLocalDescription(SdpResultObserver(from, to, desc!!, 0), desc)
            }
            override fun onSetSuccess() {}
            override fun onCreateFailure(error: String?) {}
            override fun onSetFailure(error: String?) {}
        }, MediaConstraints())
    }

    @Test fun anOfferSentThroughSignalingIsAnsweredAndBothEndsGetAnOpenChannel() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        onSignaling(a, b)
        offer(a, "user-bbb")
        waitFor("open channels") { a.isChannelOpen("user-bbb") && b.isChannelOpen("user-aaa") }
        // Only offer and answer messages are kept (register and other types are dropped), and they
        // must arrive in that order: one offer, then one answer.
        assertEquals(listOf("offer", "answer"), server.received.map { it.type }.filter { it == "offer" || it == "answer" })
        val (from, bytes) = receive(a) {
            PeerConnectionManager.sendBytes(b.dataChannels["user-aaa"]!!, "user-aaa", "pong".toByteArray())
        }
        assertEquals("user-bbb", from)
        assertArrayEquals("pong".toByteArray(), bytes)
    }

    @Test fun onGlareTheOffererKeepsItsOfferAndTheAnswererYields() {
        val a = manager("user-aaa")
        val b = manager("user-bbb")
        onSignaling(a, b)
        // Both offer at once (the server holds both offers until each side has sent its own);
        // only the offer of the smaller id survives.
        server.hold()
        offer(b, "user-aaa")
        offer(a, "user-bbb")
        waitFor("both offers") { server.received.count { it.type == "offer" } == 2 }
        server.release()
        waitFor("open channels") { a.isChannelOpen("user-bbb") && b.isChannelOpen("user-aaa") }
        val answers = server.received.filter { it.type == "answer" }
        // Only b answered, so a's offer is the one that survived.
        assertEquals(listOf("user-bbb"), answers.map { it.from })
        // A single channel on each side shows the yielded attempt left no second entry.
        assertEquals(1, a.dataChannels.size)
        assertEquals(1, b.dataChannels.size)
    }
}
