/*
 * Exercises the app's outgoing HTTP jobs (licence activation, update check and push-token upload)
 * against local servers that HttpStandIns starts over a temporary folder. Before each test,
 * start() launches the servers and pointApp() aims the app's endpoints at them. The test then
 * calls the real job and checks both the job's result and the request bodies that servers.at(path)
 * recorded. The update tests publish version.json by writing it into the folder root the servers
 * were built on. stop() shuts the servers after every test, so each test begins with a fresh,
 * empty request log.
 */
package app.network

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import app.data.session.LicenseManager
import app.domain.contacts.FcmTokenUploader
import app.transport.TransportPrefs
import app.update.UpdateChecker
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.HttpStandIns

/** The jobs that call the outside HTTP servers, against the stand-ins of stubs/servers. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpServicesTest {
    /**
     * JUnit makes a new folder for each test, so a version.json written by one update test is
     * never seen by the next.
     */
    @get:Rule val folder = TemporaryFolder()
    private lateinit var servers: HttpStandIns
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before fun start() {
        // The servers are started and pointed at before any job is constructed, because every job
        // under test is built inside the test body.
        servers = HttpStandIns(folder.root).start()
        servers.pointApp()
    }

    @After fun stop() = servers.stop()

    @Test fun licenceActivationIsRefusedAndTheRefusalReachesTheStatus() = runBlocking {
        val licence = LicenseManager(context)
        val result = licence.fetchCredentials(" ana ", "KEY-1")
        assertTrue(result.isFailure)
        assertEquals("License not recognised", licence.status.value.lastError)
        assertEquals(false, licence.status.value.active)
        val sent = JSONObject(servers.at("/chat/api/turn-credentials.php").single().body)
        assertEquals("ana", sent.getString("username"))
        assertEquals("KEY-1", sent.getString("license_key"))
        // A refused key is not stored, so nothing later sends it again.
        assertEquals("", licence.getLicenseKey())
        // Even with force = true there is nothing to send, because no key was kept after the
        // refusal.
        assertEquals(null, licence.ensureTurnCredentials(force = true))
    }

    @Test fun activationWithABlankKeySendsNothing() = runBlocking {
        // A key that is blank after trimming is refused locally; the empty received list proves no
        // request reached the servers.
        val result = LicenseManager(context).fetchCredentials("ana", "  ")
        assertEquals("Username and license key required", result.exceptionOrNull()?.message)
        assertTrue(servers.received.isEmpty())
    }

    @Test fun updateCheckReportsANewerVersionOnce() {
        folder.newFile("version.json").writeText(
            """{"versionCode":366,"versionName":"366","apkUrl":"https://updates.example/files/app.apk","sha256":"AB:cd","notes":"n"}"""
        )
        val checker = UpdateChecker(context)
        val info = checker.checkForUpdate()
        assertNotNull(info)
        assertEquals(366L, info!!.versionCode)
        assertEquals("abcd", info.sha256)
        assertEquals(info, checker.updates.value)
        // The same version is reported only once.
        assertEquals(null, checker.checkForUpdate())
    }

    @Test fun updateCheckIgnoresTheInstalledVersionAndAPlainHttpApk() {
        folder.newFile("version.json").writeText("""{"versionCode":365,"apkUrl":"https://updates.example/files/app.apk"}""")
        assertEquals(null, UpdateChecker(context).checkForUpdate())
        context.getSharedPreferences("app_update", Context.MODE_PRIVATE).edit().clear().commit()
        folder.root.resolve("version.json").writeText("""{"versionCode":400,"apkUrl":"http://updates.example/files/app.apk"}""")
        assertEquals(null, UpdateChecker(context).checkForUpdate())
    }

    @Test fun tokenUploadPostsUserTokenAndFlag() {
        val profiles = UserProfileStore(context, ContactPhotoStore(context))
        profiles.setUserId("user-0123456789ab")
        // uploadToken returns before the POST is seen, so the loop below polls for up to 5 s.
        FcmTokenUploader(profiles, TransportPrefs(context)).uploadToken("tok-1", enabled = true)
        val deadline = System.currentTimeMillis() + 5_000
        // Polling every 20 ms; single() on the next line then fails if no request, or more than
        // one, reached the path.
        while (servers.at("/chat/api/fcm-register.php").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val sent = JSONObject(servers.at("/chat/api/fcm-register.php").single().body)
        assertEquals("user-0123456789ab", sent.getString("userId"))
        assertEquals("tok-1", sent.getString("token"))
        assertEquals(true, sent.getBoolean("enabled"))
    }
}
