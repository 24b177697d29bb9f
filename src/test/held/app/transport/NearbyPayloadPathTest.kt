// Held out of src/test/java until the transport chain compiles in the build (PeerTransport,
// IncomingMessageHandler; see the rtc report). Its phone is built as in DirectMessagePathTest.
// Move it to src/test/java/app/transport then.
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
import com.google.android.gms.nearby.connection.Payload
import device.AndroidKeyStoreStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import si.privarex.securechat.data.local.AppDatabase
import stubs.SignalServer

/**
 * J30: a Nearby BYTES payload handed to the connection's payload callback (what Play Services does
 * when a paired phone sends) takes the same receive path as a data-channel frame.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NearbyPayloadPathTest {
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

    @Before fun start() {
        server.start()
        server.pointApp()
    }

    @After fun stop() {
        phones.forEach { runCatching { it.transport.stopAll() }; it.db.close() }
        server.stop()
    }

    @Test fun aTextReceivedOverNearbyIsStoredLikeOneFromTheDataChannel() {
        val a = Phone()
        val b = Phone()
        val bAtA = a.knows(b)
        val aAtB = b.knows(a)
        val sent = a.sendText(b, bAtA, "Hello over Bluetooth", deliver = false)
        // The connection callback records the endpoint under the peer's advertised name (its user id).
        b.transport.nearby.endpointNames["endpoint-a"] = a.id
        b.transport.nearby.payloadCallback.onPayloadReceived("endpoint-a", Payload.fromBytes(sent.encryptedPayload))
        waitFor("the text at B") { b.rows(aAtB).isNotEmpty() }
        assertEquals("Hello over Bluetooth", String(b.rows(aAtB).single().localPlaintext!!))
    }
}
