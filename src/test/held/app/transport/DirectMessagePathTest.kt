// Held out of src/test/java until its classes compile in the build (see the rtc report: the
// transport chain waits on NotificationHelper -> MainActivity and WireFormat -> TransportForegroundService).
// It passes in a build where those compile; move it to src/test/java/app/transport then.
package app.transport

import android.app.Application
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.chat.DeliveryWatchdog
import app.chat.IncomingMessageHandler
import app.chat.MediaFileCache
import app.chat.ReactionStore
import app.chat.UserProfileStore
import app.chat3.ActiveChatTracker
import app.chat3.ContactPhotoStore
import app.chat3.LocalAddressProvider
import app.chat3.NotificationHelper
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.contacts.InviteRepository
import app.contacts.MessageRepository
import app.crypto.ratchet.SessionCipher
import app.crypto.ratchet.SessionStore
import app.data.files.ContentType
import app.data.files.GroupPacketCodec
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import chat.model.Message
import device.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import si.privarex.securechat.data.local.AppDatabase
import stubs.SignalServer

/**
 * Direct messages between two phones in one process: each phone is the app's own transport and
 * receive path (PeerTransport over IpTransport and PeerConnectionManager, IncomingMessageHandler
 * into its own database), joined over the org.webrtc stand-in and the signalling stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DirectMessagePathTest {
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val server = SignalServer()
    private val phones = ArrayList<Phone>()

    inner class Phone {
        val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val contacts = ContactRepository(db.contactDao())
        val messages = MessageRepository(db.messageDao(), MediaFileCache(context), dagger.Lazy { contacts })
        val keys = MessageLockManager(context).also {
            AndroidKeyStoreStandIn.install()
            context.getSharedPreferences("identity_soft_v1", Context.MODE_PRIVATE).edit().clear().commit()
            it.ensureIdentityKeys()
        }
        val publicKey: ByteArray = keys.identityKey()!!
        val id = "user-" + keys.getIdentityFingerprint().getOrThrow().replace(" ", "").take(12)
        val cipher = SessionCipher(keys, SessionStore(context))
        val profiles = UserProfileStore(context, ContactPhotoStore(context))
        val signal = SignalClient(profiles)
        val presenceStore = PeerPresenceStore()
        val licence = LicenseManager(context)
        val pcm = PeerConnectionManager(context, signal, presenceStore, licence, ActiveChatTracker(context))
        val ip = IpTransport(context, signal, pcm, contacts)
        val turn = TurnProbe(licence)
        val presence = PresenceTracker(context)
        val peerPresence = PeerPresenceTracker(context, pcm, signal, presenceStore, presence)
        lateinit var watchdog: DeliveryWatchdog
        lateinit var profileSync: ProfileSyncService
        val monitor = NetworkChangeMonitor(
            context, pcm, LocalAddressProvider(context), signal, peerPresence, turn,
            dagger.Lazy { watchdog }, dagger.Lazy { profileSync },
        )
        val transport = PeerTransport(context, NearbyConnection(context), ip, TransportPrefs(context), turn, monitor, peerPresence)
        val reactions = ReactionStore(context)
        lateinit var handler: IncomingMessageHandler

        init {
            watchdog = DeliveryWatchdog(messages, contacts, transport)
            profileSync = ProfileSyncService(profiles, transport, contacts, ContactPhotoStore(context), peerPresence, presence, pcm, signal)
            handler = IncomingMessageHandler(
                transport, contacts, messages, ActiveChatTracker(context), NotificationHelper(context), cipher,
                profileSync, GroupRepository(db.groupDao(), MediaFileCache(context)), InviteRepository(db.inviteDao()),
                GroupPacketCodec(cipher), profiles, keys, reactions,
            )
            transport.startTransport(id)
            handler.start()
            watchdog.attach()
            phones += this
        }

        fun knows(other: Phone): String = runBlocking { contacts.addFromPairing(other.id, "peer", other.publicKey, "0") }

        fun rows(contactId: String): List<Message> = runBlocking {
            db.messageDao().getForContact(contactId).map { with(messages) { it.decryptMessage() } }
        }

        /** What the chat's send action does: [type][payload], encrypted for the peer, stored, then sent. */
        fun sendText(to: Phone, contactId: String, text: String, deliver: Boolean = true): Message = runBlocking {
            val wire = byteArrayOf(ContentType.TEXT.ordinal.toByte()) + text.toByteArray()
            val packet = cipher.encrypt(to.id, to.publicKey, wire).getOrThrow()
            val row = messages.insertOutgoing(contactId, packet, ContentType.TEXT, text.toByteArray(), null, null)
            if (deliver) transport.sendWithRetries(to.id, packet)
            row
        }
    }

    private fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
        val until = System.currentTimeMillis() + seconds * 1_000L
        while (!condition()) {
            check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The app's manual offer/answer (the one path that needs no TURN licence) opens the channel. */
    private fun connect(a: Phone, b: Phone) {
        // On its signalling connect without TURN credentials each phone runs one recovery that
        // disposes every connection not yet open; the manual offer is made after it.
        waitFor("post-connect recovery") { a.pcm.lastRecoveryAt.get() != 0L && b.pcm.lastRecoveryAt.get() != 0L }
        Thread.sleep(300)
        val offer = runBlocking { a.pcm.createManualOffer("A") }.getOrThrow()
        val answer = runBlocking { b.pcm.createManualAnswer(offer, "B") }.getOrThrow()
        assertTrue(a.pcm.applyManualAnswer(answer).isSuccess)
        waitFor("open channels") { a.ip.isPeerReachable(b.id) && b.ip.isPeerReachable(a.id) }
    }

    @Before fun start() {
        server.start()
        server.pointApp()
    }

    @After fun stop() {
        phones.forEach { runCatching { it.transport.stopAll() }; it.db.close() }
        server.stop()
    }

    @Test fun aTextArrivesAsTheSameTextAndTheSendersCopyBecomesDeliveredOnTheAck() {
        val a = Phone()
        val b = Phone()
        val bAtA = a.knows(b)
        val aAtB = b.knows(a)
        connect(a, b)
        val sent = a.sendText(b, bAtA, "Hello Bob")
        assertFalse(sent.delivered)
        waitFor("the text at B") { b.rows(aAtB).isNotEmpty() }
        val received = b.rows(aAtB).single()
        assertFalse(received.isOutgoing)
        assertEquals("Hello Bob", String(received.localPlaintext!!))
        waitFor("the ack at A") { a.rows(bAtA).single().delivered }
    }

    @Test fun aTextFromTheOtherSideIsStoredAndAcked() {
        val a = Phone()
        val b = Phone()
        val bAtA = a.knows(b)
        val aAtB = b.knows(a)
        connect(a, b)
        b.sendText(a, aAtB, "Hi Ann")
        waitFor("the text at A") { a.rows(bAtA).isNotEmpty() }
        assertEquals("Hi Ann", String(a.rows(bAtA).single().localPlaintext!!))
        waitFor("the ack at B") { b.rows(aAtB).single().delivered }
    }

    @Test fun anImageLargerThanOneChunkArrivesWhole() {
        val a = Phone()
        val b = Phone()
        val bAtA = a.knows(b)
        val aAtB = b.knows(a)
        connect(a, b)
        val image = ByteArray(3 * IpTransport.CHUNK_PAYLOAD + 123) { (it * 7 % 256).toByte() }
        runBlocking {
            val packet = a.cipher.encrypt(b.id, b.publicKey, byteArrayOf(ContentType.IMAGE.ordinal.toByte()) + image).getOrThrow()
            assertTrue(packet.size > IpTransport.CHUNK_PAYLOAD)
            a.messages.insertOutgoing(bAtA, packet, ContentType.IMAGE, image, null, null)
            assertTrue(a.transport.sendWithRetries(b.id, packet).isSuccess)
        }
        waitFor("the image at B") { b.rows(aAtB).isNotEmpty() }
        val row = b.rows(aAtB).single()
        assertEquals(ContentType.IMAGE, row.contentType)
        assertArrayEquals(image, row.localPlaintext)
        waitFor("the ack at A") { a.rows(bAtA).single().delivered }
    }

    @Test fun aReactionAndAnEditReachTheStoredMessage() {
        val a = Phone()
        val b = Phone()
        val bAtA = a.knows(b)
        val aAtB = b.knows(a)
        connect(a, b)
        val sent = a.sendText(b, bAtA, "see you at 5")
        waitFor("the text at B") { b.rows(aAtB).isNotEmpty() }
        val digest = a.messages.computeDigest(sent.encryptedPayload)
        val stored = b.rows(aAtB).single()
        runBlocking {
            val react = ("OSC1" + JSONObject().put("t", "react").put("h", digest).put("e", "👍")).toByteArray()
            assertTrue(a.transport.trySendLive(b.id, react).isSuccess)
        }
        waitFor("the reaction at B") { b.reactions.reactions.value[stored.id] == "👍" }
        a.sendText(b, bAtA, "OSMEDIT1\n$digest\nsee you at 6")
        waitFor("the edit at B") { String(b.rows(aAtB).single().localPlaintext!!) == "see you at 6" }
    }

    @Test fun aMessageSentWhileThePeerIsAwayWaitsAndGoesWhenThePeerIsBack() {
        val a = Phone()
        val b = Phone()
        val bAtA = a.knows(b)
        val aAtB = b.knows(a)
        // No channel: the app's send gives up after its retries and the row stays undelivered.
        val queued = a.sendText(b, bAtA, "are you there?", deliver = false)
        val result = runBlocking { a.transport.sendWithRetries(b.id, queued.encryptedPayload) }
        assertTrue(result.isFailure)
        assertFalse(a.rows(bAtA).single().delivered)
        // B comes back: the channel opens, the outbox sweep sends the message, B acks it.
        connect(a, b)
        waitFor("the queued text at B") { b.rows(aAtB).isNotEmpty() }
        assertEquals("are you there?", String(b.rows(aAtB).single().localPlaintext!!))
        waitFor("the ack at A") { a.rows(bAtA).single().delivered }
    }
}
