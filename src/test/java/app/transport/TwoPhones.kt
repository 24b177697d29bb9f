package app.transport

import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.os.Looper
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
import java.security.Security
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import si.privarex.securechat.data.local.AppDatabase
import si.privarex.securechat.SecureChatApp

/**
 * Two phones in one process. A is the app as its own component wires it; B is a second set of the
 * same classes built by hand (its own key store, database and signalling connection). They meet
 * over the org.webrtc stand-in and the signalling stand-in (started by the test before the app).
 */
class TwoPhones {
    val app: SecureChatApp = ApplicationProvider.getApplicationContext()

    class Phone(
        val db: AppDatabase, val contacts: ContactRepository, val messages: MessageRepository,
        val keys: MessageLockManager, val cipher: SessionCipher, val pcm: PeerConnectionManager,
        val ip: IpTransport, val transport: PeerTransport, val reactions: ReactionStore,
        handler: IncomingMessageHandler, watchdog: DeliveryWatchdog,
    ) {
        val publicKey: ByteArray = keys.identityKey()!!
        val id = "user-" + keys.getIdentityFingerprint().getOrThrow().replace(" ", "").take(12).lowercase()

        init {
            transport.startTransport(id)
            handler.start()
            watchdog.attach()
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

    val a: Phone = app.component.run {
        messageLockManagerProvider.get().ensureIdentityKeys()
        Phone(
            appDatabaseProvider.get(), contactRepositoryProvider.get(), messageRepositoryProvider.get(),
            messageLockManagerProvider.get(), sessionCipherProvider.get(), peerConnectionManagerProvider.get(),
            ipTransportProvider.get(), peerTransportProvider.get(), reactionStoreProvider.get(),
            incomingMessageHandlerProvider.get(), deliveryWatchdogProvider.get(),
        )
    }

    val b: Phone = run {
        val context: Context = SecondDevice(app)
        // A new device: an empty key store while B is built; B's key manager keeps it open.
        val aStore = Security.getProvider(AndroidKeyStoreStandIn.NAME)
        AndroidKeyStoreStandIn.install()
        val db = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val contacts = ContactRepository(db.contactDao())
        val messages = MessageRepository(db.messageDao(), MediaFileCache(context), dagger.Lazy { contacts })
        val keys = MessageLockManager(context).also { it.ensureIdentityKeys() }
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
        watchdog = DeliveryWatchdog(messages, contacts, transport)
        profileSync = ProfileSyncService(profiles, transport, contacts, ContactPhotoStore(context), peerPresence, presence, pcm, signal)
        val handler = IncomingMessageHandler(
            transport, contacts, messages, ActiveChatTracker(context), NotificationHelper(context), cipher,
            profileSync, GroupRepository(db.groupDao(), MediaFileCache(context)), InviteRepository(db.inviteDao()),
            GroupPacketCodec(cipher), profiles, keys, reactions,
        )
        Phone(db, contacts, messages, keys, cipher, pcm, ip, transport, reactions, handler, watchdog).also {
            // The store the app opens by name (its lock flags, encrypted preferences) is A's again.
            Security.removeProvider(AndroidKeyStoreStandIn.NAME)
            Security.addProvider(aStore)
        }
    }

    /** Each side's contact row for the other. */
    val bAtA = a.knows(b)
    val aAtB = b.knows(a)

    fun stop() {
        runCatching { a.transport.stopAll() }
        runCatching { b.transport.stopAll() }
        b.db.close()
    }

    /** The app's manual offer/answer (the one path that needs no TURN licence) opens the channel. */
    fun connect() {
        // On its signalling connect without TURN credentials each phone runs one recovery that
        // disposes every connection not yet open; the manual offer is made after it.
        waitFor("post-connect recovery") { a.pcm.lastRecoveryAt.get() != 0L && b.pcm.lastRecoveryAt.get() != 0L }
        Thread.sleep(300)
        val offer = runBlocking { a.pcm.createManualOffer("A") }.getOrThrow()
        val answer = runBlocking { b.pcm.createManualAnswer(offer, "B") }.getOrThrow()
        assertTrue(a.pcm.applyManualAnswer(answer).isSuccess)
        waitFor("open channels") { a.ip.isPeerReachable(b.id) && b.ip.isPeerReachable(a.id) }
    }

    /** B's own preference files (sessions, identity, profile, settings); the rest of the device is shared. */
    class SecondDevice(base: Context) : ContextWrapper(base) {
        override fun getApplicationContext(): Context = this
        override fun getSharedPreferences(name: String, mode: Int): SharedPreferences = super.getSharedPreferences("b-$name", mode)
    }

    companion object {
        /** Waits up to [ms], running the main looper, where the app posts its work (view-model coroutines, call answers). */
        fun waitOnMainLooper(ms: Long = 10_000, condition: () -> Boolean) {
            val until = System.currentTimeMillis() + ms
            while (!condition()) {
                check(System.currentTimeMillis() < until) { "timed out" }
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
        }

        fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
            val until = System.currentTimeMillis() + seconds * 1_000L
            while (!condition()) {
                check(System.currentTimeMillis() < until) { "timed out waiting for $what" }
                Thread.sleep(20)
            }
        }
    }
}
