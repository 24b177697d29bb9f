// Held out of src/test/java until its classes compile in the build: SettingsViewModel and
// ProfileViewModel wait on PeerTransport, ProfileSyncService, WireFormat/TransportForegroundService,
// SecurityLogger and app.auth.AuthUseCase (see the settings report). Move it to
// src/test/java/app/settings once they do.
package app.settings

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.auth.AuthUseCase
import app.chat.UserProfileStore
import app.chat2.ProfileViewModel
import app.chat2.SettingsViewModel
import app.chat3.ActiveChatTracker
import app.chat3.ContactPhotoStore
import app.chat3.LocalAddressProvider
import app.chat3.SecurityLogger
import app.contacts.ContactRepository
import app.crypto.ratchet.SessionStore
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.diag.ChatUseCase
import app.diag.DiagReporter
import app.domain.contacts.FcmTokenUploader
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import app.transport.IpTransport
import app.transport.NearbyConnection
import app.transport.NetworkChangeMonitor
import app.transport.PeerPresenceStore
import app.transport.PeerPresenceTracker
import app.transport.PeerTransport
import app.transport.PresenceTracker
import app.transport.ProfileSyncService
import app.transport.TransportPrefs
import app.transport.TurnProbe
import app.update.UpdateChecker
import device.AndroidKeyStoreStandIn
import org.json.JSONObject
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import si.privarex.securechat.data.local.AppDatabase
import stubs.HttpStandIns
import stubs.SignalServer
import java.io.File
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** J5, J7, J33, J38, J40 through the ViewModels the settings screens use, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsJobsTest {
    @get:Rule val folder = TemporaryFolder()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private lateinit var signal: SignalServer
    private lateinit var http: HttpStandIns
    private val clients = mutableListOf<SignalClient>()

    private inner class App {
        val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
        val contacts = ContactRepository(db.contactDao())
        val keys = MessageLockManager(context).also {
            AndroidKeyStoreStandIn.install()
            it.ensureIdentityKeys()
        }
        val photos = ContactPhotoStore(context)
        val profiles = UserProfileStore(context, photos)
        val client = SignalClient(profiles).also { clients += it }
        val prefs = TransportPrefs(context)
        val licence = LicenseManager(context)
        val presenceStore = PeerPresenceStore()
        val pcm = PeerConnectionManager(context, client, presenceStore, licence, ActiveChatTracker(context))
        val ip = IpTransport(context, client, pcm, contacts)
        val turn = TurnProbe(licence)
        val presence = PresenceTracker(context)
        val peerPresence = PeerPresenceTracker(context, pcm, client, presenceStore, presence)
        lateinit var profileSync: ProfileSyncService
        val monitor = NetworkChangeMonitor(
            context, pcm, LocalAddressProvider(context), client, peerPresence, turn,
            dagger.Lazy { error("not used") }, dagger.Lazy { profileSync },
        )
        val transport = PeerTransport(context, NearbyConnection(context), ip, prefs, turn, monitor, peerPresence)
        val diag = DiagReporter(profiles, prefs)
        val updates = UpdateChecker(context)

        init {
            profileSync = ProfileSyncService(profiles, transport, contacts, photos, peerPresence, presence, pcm, client)
        }

        fun settings() = SettingsViewModel(
            context, prefs, transport, keys, SessionStore(context), contacts, licence, pcm, turn,
            LocalAddressProvider(context), AuthUseCase(), SecurityLogger(context, dagger.Lazy { diag }), updates,
            profiles, FcmTokenUploader(profiles, prefs), diag, ChatUseCase()
        )

        fun profile() = ProfileViewModel(profiles, keys, profileSync, client)
    }

    @Before fun start() {
        signal = SignalServer().start()
        signal.pointApp()
        http = HttpStandIns(folder.root).start()
        http.pointApp()
    }

    @After fun stop() {
        clients.forEach { it.closed.set(true); it.webSocket?.cancel() }
        signal.stop()
        http.stop()
    }

    private fun waitFor(what: String, ms: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // The ViewModels' coroutines run on the main looper, which Robolectric runs only when idled.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) break
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    private fun online(app: App): App {
        waitFor("user id") { app.profiles.profileFlow.value.userId.isNotBlank() }
        app.client.localId = app.profiles.profileFlow.value.userId
        app.client.connect()
        waitFor("registered") { app.client.localId in signal.online() }
        return app
    }

    @Test fun savingTheProfileStoresTheNameAndReservesTheUsername() {
        val app = App()
        val vm = app.profile()
        online(app)
        vm.updateProfile("Ana Novak", " Ana ")
        waitFor("saved") { vm.status.value?.startsWith("Profile saved. Username") == true }
        assertEquals("Ana Novak", app.profiles.profileFlow.value.displayName)
        assertEquals("ana", app.profiles.profileFlow.value.username)
        assertEquals("Profile saved. Username \"ana\" is available for invites.", vm.status.value)
    }

    @Test fun aTakenUsernameShowsTheMessage() {
        context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit()
            .putString("user_id", "user-other0000001").putString("username", "ana").commit()
        val other = SignalClient(UserProfileStore(context, ContactPhotoStore(context))).also { clients += it }
        other.localId = "user-other0000001"
        other.connect()
        waitFor("other online") { "user-other0000001" in signal.online() }
        context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).edit().clear().commit()

        val app = App()
        val vm = app.profile()
        online(app)
        vm.updateProfile("Ana", "ana")
        waitFor("answer") { !vm.busy.value && (vm.action.value != null || vm.status.value != null) }
        assertEquals("Username \"ana\" is already taken. Choose another.", vm.action.value)
        // Shorter than three characters is refused before anything is stored.
        vm.updateProfile("Ana", "an")
        waitFor("refusal") { vm.action.value == "Username must be at least 3 characters (or leave empty)" }
    }

    @Test fun licenceSaveShowsTheServersRefusalAndABlankKeyThePrompt() {
        val vm = App().settings()
        vm.saveLicense("ana", "KEY-1", keyMasked = false)
        waitFor("refusal") { vm.trialInfoFlow.value != null && !vm.turnRefreshingFlow.value }
        assertEquals("License not recognised", vm.trialInfoFlow.value)
        assertEquals("KEY-1", JSONObject(http.at("/chat/api/turn-credentials.php").single().body).getString("license_key"))
        assertEquals("Not set", vm.getValidityText())

        vm.saveLicense("ana", "  ", keyMasked = false)
        waitFor("prompt") { vm.trialInfoFlow.value == "Username and license key required" }
        assertEquals(1, http.at("/chat/api/turn-credentials.php").size)
    }

    @Test fun theDataChannelSwitchChangesTransportPrefs() {
        val app = App()
        val vm = app.settings()
        vm.toggle(false)
        waitFor("off") { !app.prefs.isDataChannelEnabled() }
        assertFalse(context.getSharedPreferences("transport_prefs", Context.MODE_PRIVATE).getBoolean("data_channel_enabled", true))
        assertEquals("IP data channel OFF", app.transport.statusFlow.value.detail)
        vm.toggle(true)
        waitFor("on") { app.prefs.isDataChannelEnabled() }
        assertTrue(vm.transportEnabled.value)
    }

    private fun publish(apk: ByteArray, sha256: String) {
        folder.root.resolve("app.apk").writeBytes(apk)
        folder.root.resolve("version.json").writeText(
            """{"versionCode":366,"versionName":"366","apkUrl":"https://updates.example/files/app.apk","sha256":"$sha256","notes":"Fixes"}"""
        )
    }

    @Test fun updateCheckShowsTheNewerVersionAndADownloadMustMatchItsChecksum() {
        val vm = App().settings()
        val apk = ByteArray(100_000) { it.toByte() }
        val good = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        publish(apk, "00".repeat(32))
        vm.checkForUpdates()
        waitFor("check") { vm.lastMessageFlow.value?.startsWith("Update") == true }
        assertEquals("Update 366 (366) available.\nFixes", vm.lastMessageFlow.value)
        val apkFile = File(File(context.cacheDir, "updates"), "OsmiSecureChat-366.apk")

        ViewModelActions(vm, 1).invoke()
        waitFor("bad download") { vm.lastMessageFlow.value?.startsWith("Download failed") == true }
        assertEquals("Download failed: APK checksum mismatch", vm.lastMessageFlow.value)
        assertFalse(apkFile.exists())

        publish(apk, good)
        vm.checkForUpdates()
        waitFor("check again") { vm.lastMessageFlow.value?.startsWith("Update") == true && !vm.diagUploadBusyFlow.value }
        ViewModelActions(vm, 1).invoke()
        waitFor("download") { vm.lastMessageFlow.value == "Download complete. Tap Install." }
        assertTrue(apkFile.readBytes().contentEquals(apk))
    }

    @Test fun feedbackIsSignedAndSent() {
        val vm = App().settings()
        vm.sendFeedback("Works well")
        waitFor("sent") { vm.pendingDialogFlow.value == "Sent. Thank you." }
        val sent = http.at("/chat/api/feedback.php").single()
        assertEquals("Works well", JSONObject(sent.body).getString("comment"))
        val ts = sent.headers.getValue("x-osmi-feedback-ts")
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("YOUR_FEEDBACK_KEY".toByteArray(), "HmacSHA256")) }
        val expected = mac.doFinal("$ts.Works well".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(expected, sent.headers.getValue("x-osmi-feedback-sign"))
    }
}
