/*
 * Drives the settings and profile ViewModels that the app's own component provides. A SignalServer
 * and HttpStandIns are started once in the companion, before the lazily loaded application exists,
 * and the update files are served from one shared temp directory. start() empties that directory
 * and the request log and installs AndroidKeyStoreStandIn before each test. ViewModel coroutines
 * run on the main looper, so waitFor idles the looper between checks. The tests cover profile
 * save, username conflicts, avatar, licence save, the transport switch, update check, download and
 * install, signed feedback, and diagnostics upload.
 */
package app.settings

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.chat2.ProfileViewModel
import app.chat2.SettingsViewModel
import app.inject.Failure
import app.inject.ScopedSwitchingProvider
import device.AndroidKeyStoreStandIn
import java.io.File
import java.nio.file.Files
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** The settings jobs through the ViewModels the settings screens get from the app's component, against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsJobsTest {
    /**
     * A getter, so each access reads the application Robolectric created for the current test.
     */
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private val context: Context get() = app

    /**
     * The integer id selects which binding ScopedSwitchingProvider builds. The result is cast to T
     * unchecked, so an id that yields another type fails with ClassCastException where settings()
     * or profile() returns.
     */
    private fun <T : Any> viewModel(id: Int): T = ScopedSwitchingProvider<T>(app.component, Failure(app.component, SavedStateHandle()), id).get()
    private fun settings(): SettingsViewModel = viewModel(10)
    private fun profile(): ProfileViewModel = viewModel(8)

    @Before fun start() {
        // files and http outlive single tests, so files and request records left by an earlier
        // test are cleared here; listFiles() may return null, hence `?.`.
        files.listFiles()?.forEach { it.delete() }
        http.received.clear()
        AndroidKeyStoreStandIn.install()
    }

    private fun waitFor(what: String, ms: Long = 10_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        // The ViewModels' coroutines run on the main looper, which Robolectric runs only when idled.
        while (true) {
            // Idling first runs any posted coroutine work, so the condition sees its results
            // before the time check.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) break
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The app's own signalling client, registered with the stand-in server. */
    private fun online() {
        val client = app.component.signalClientProvider.get()
        val profiles = app.component.userProfileStoreProvider.get()
        // The profile's user id can still be blank just after start-up, so it is awaited before
        // being used as the signalling id.
        waitFor("user id") { profiles.profileFlow.value.userId.isNotBlank() }
        client.localId = profiles.profileFlow.value.userId
        client.connect()
        // Registration is confirmed by the server's own list, not by the client.
        waitFor("registered") { client.localId in signal.online() }
    }

    @Test fun savingTheProfileStoresTheNameAndReservesTheUsername() {
        val vm = profile()
        online()
        vm.updateProfile("Ana Novak", " Ana ")
        waitFor("saved") { vm.status.value?.startsWith("Profile saved. Username") == true }
        val stored = app.component.userProfileStoreProvider.get().profileFlow.value
        assertEquals("Ana Novak", stored.displayName)
        assertEquals("ana", stored.username)
        assertEquals("Profile saved. Username \"ana\" is available for invites.", vm.status.value)
    }

    @Test fun aPickedPictureBecomesTheOwnAvatar() {
        val picture = File(context.cacheDir, "picked.png")
        // A real 8x8 PNG, so the avatar path decodes an actual image.
        picture.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        profile().updateAvatar(Uri.fromFile(picture))
        waitFor("the avatar") { app.component.userProfileStoreProvider.get().avatarStore.getPhotoPath("self") != null }
    }

    @Test fun aTakenUsernameShowsTheMessage() {
        // The other phone holds "ana": its register frame, as its client sends it.
        val other = OkHttpClient().newWebSocket(Request.Builder().url(signal.url).build(), object : WebSocketListener() {})
        other.send("""{"type":"register","from":"user-other0000001","username":"ana"}""")
        waitFor("other online") { "user-other0000001" in signal.online() }

        val vm = profile()
        online()
        vm.updateProfile("Ana", "ana")
        // The wait needs busy to be false and an answer present, so it cannot pass on the state
        // from before the reply.
        waitFor("answer") { !vm.busy.value && (vm.action.value != null || vm.status.value != null) }
        assertEquals("Username \"ana\" is already taken. Choose another.", vm.action.value)
        // Shorter than three characters is refused before anything is stored.
        vm.updateProfile("Ana", "an")
        waitFor("refusal") { vm.action.value == "Username must be at least 3 characters (or leave empty)" }
        // 1000 is the normal-closure code, so the server sees an orderly disconnect.
        other.close(1000, null)
    }

    @Test fun licenceSaveShowsTheServersRefusalAndABlankKeyThePrompt() {
        val vm = settings()
        vm.saveLicense("ana", "KEY-1", keyMasked = false)
        // Also waits for turnRefreshingFlow to clear, so the refusal text is final rather than
        // interim.
        waitFor("refusal") { vm.trialInfoFlow.value != null && !vm.turnRefreshingFlow.value }
        assertEquals("License not recognised", vm.trialInfoFlow.value)
        assertEquals("KEY-1", JSONObject(http.at("/chat/api/turn-credentials.php").single().body).getString("license_key"))
        // The licence stays off; the screen's validity line is not changed by a refusal.
        assertFalse(app.component.licenseManagerProvider.get().status.value.active)
        assertEquals("Not set", vm.validityTextFlow.value)

        vm.saveLicense("ana", "  ", keyMasked = false)
        waitFor("prompt") { vm.trialInfoFlow.value == "Username and license key required" }
        // Still one request: the blank key produced the prompt without a second POST.
        assertEquals(1, http.at("/chat/api/turn-credentials.php").size)
    }

    @Test fun theDataChannelSwitchChangesTransportPrefs() {
        val prefs = app.component.transportPrefsProvider.get()
        val vm = settings()
        vm.toggle(false)
        waitFor("off") { !prefs.isDataChannelEnabled() }
        // Read straight from the preferences file; the default true means a false here proves an
        // explicit write.
        assertFalse(context.getSharedPreferences("transport_prefs", Context.MODE_PRIVATE).getBoolean("data_channel_enabled", true))
        assertEquals("IP data channel OFF", app.component.peerTransportProvider.get().statusFlow.value.detail)
        vm.toggle(true)
        waitFor("on") { prefs.isDataChannelEnabled() }
        assertTrue(vm.transportEnabled.value)
    }

    /**
     * Writes the APK and a version.json naming checksum `sha256` into files, which the HTTP server
     * serves.
     */
    private fun publish(apk: ByteArray, sha256: String) {
        files.resolve("app.apk").writeBytes(apk)
        files.resolve("version.json").writeText(
            """{"versionCode":366,"versionName":"366","apkUrl":"https://updates.example/files/app.apk","sha256":"$sha256","notes":"Fixes"}"""
        )
    }

    @Test fun updateCheckShowsTheNewerVersionAndADownloadMustMatchItsChecksum() {
        val vm = settings()
        // The start-up check (AppStartupJob) has run before anything is published.
        val updatePrefs = context.getSharedPreferences("app_update", Context.MODE_PRIVATE)
        // Waiting for last_check_ms lets the start-up check finish first, so it cannot see the
        // files published below.
        waitFor("start-up check") { updatePrefs.contains("last_check_ms") }
        val apk = ByteArray(100_000) { it.toByte() }
        // The APK's SHA-256 as 64 lowercase hex digits.
        val good = MessageDigest.getInstance("SHA-256").digest(apk).joinToString("") { "%02x".format(it) }
        // Published with a checksum that is not the APK's digest, so the download below must be
        // rejected.
        publish(apk, "00".repeat(32))
        vm.checkForUpdates()
        waitFor("check") { vm.lastMessageFlow.value?.startsWith("Update") == true }
        assertEquals("Update 366 (366) available.\nFixes", vm.lastMessageFlow.value)
        // The downloaded file is expected under cacheDir/updates, named after version 366.
        val apkFile = File(File(context.cacheDir, "updates"), "OsmiSecureChat-366.apk")

        // Invoking this action starts the download of the announced update.
        ViewModelActions(vm, 1).invoke()
        waitFor("bad download") { vm.lastMessageFlow.value?.startsWith("Download failed") == true }
        assertEquals("Download failed: APK checksum mismatch", vm.lastMessageFlow.value)
        // A download that fails its checksum leaves no file behind.
        assertFalse(apkFile.exists())

        publish(apk, good)
        vm.checkForUpdates()
        // Also waits for diagUploadBusyFlow to clear before the download is started again.
        waitFor("check again") { vm.lastMessageFlow.value?.startsWith("Update") == true && !vm.diagUploadBusyFlow.value }
        ViewModelActions(vm, 1).invoke()
        waitFor("download") { vm.lastMessageFlow.value == "Download complete. Tap Install." }
        assertTrue(apkFile.readBytes().contentEquals(apk))

        // Install: first the system screen that lets this app install, then the installer on the file.
        vm.appUpdateRepository.install()
        val allow = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.action)
        assertEquals("package:si.privarex.securechat", allow.dataString)
        // Granting the permission makes the next install() go straight to the installer.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(true)
        vm.appUpdateRepository.install()
        val install = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        // The installer receives a content URI with read permission granted, not a file path.
        assertEquals("content", install.data!!.scheme)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading through the content resolver must return exactly the downloaded APK.
        assertTrue(context.contentResolver.openInputStream(install.data!!)!!.readBytes().contentEquals(apk))
    }

    @Test fun feedbackIsSignedAndSent() {
        val vm = settings()
        vm.sendFeedback("Works well")
        waitFor("sent") { vm.pendingDialogFlow.value == "Sent. Thank you." }
        val sent = http.at("/chat/api/feedback.php").single()
        assertEquals("Works well", JSONObject(sent.body).getString("comment"))
        val ts = sent.headers.getValue("x-osmi-feedback-ts")
        // The signature is recomputed as lowercase hex HMAC-SHA256 over the timestamp, a dot and
        // the comment. For example, ts 1000 signs "1000.Works well".
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("YOUR_FEEDBACK_KEY".toByteArray(), "HmacSHA256")) }
        val expected = mac.doFinal("$ts.Works well".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(expected, sent.headers.getValue("x-osmi-feedback-sign"))
        // The key itself does not travel with the request.
        assertFalse(sent.headers.containsKey("x-osmi-feedback"))
    }

    @Test fun inModeWeAWarningIsUploadedAndAnInfoLineIsNot() {
        // The upload mode is set to "we"; the test expects a warning to be uploaded and an info
        // line not to be.
        settings().setDiagUploadMode("we")
        timber.log.Timber.i("info line")
        timber.log.Timber.w("warning line")
        val diag = "/chat/api/diag.php"
        // One upload runs at a time and takes at most 20 lines; a flush sends what is still queued.
        waitFor("upload") { app.diagReporter.flush(); http.at(diag).any { "warning line" in it.body } }
        assertFalse(http.at(diag).any { "info line" in it.body })
        // The body carries the version 365, the same value the update tests treat as installed.
        assertEquals("365", JSONObject(http.at(diag).first().body).getString("version"))
    }

    companion object {
        // The stand-in servers, once for all tests, before any application is made; the update server serves [files].
        val files: File = Files.createTempDirectory("updates").toFile()
        val signal = SignalServer().start().apply { pointApp() }
        /**
         * The HTTP servers serve `files`, so publish() changes what the update check sees without
         * a restart.
         */
        val http = HttpStandIns(files).start().apply { pointApp() }
    }
}
