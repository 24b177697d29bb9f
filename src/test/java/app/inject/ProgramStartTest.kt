package app.inject

import android.content.Context
import android.content.Intent
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import app.chat3.SecurityLogger
import app.settings.RecreateAction
import device.AndroidKeyStoreStandIn
import java.io.File
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * The program as the manifest starts it: SecureChatApp, then MainActivity and its navigation. The
 * application is made on first use, after the device's key store is in place.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ProgramStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private val defaultLocale = Locale.getDefault()

    @Before
    fun device() = AndroidKeyStoreStandIn.install()

    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    private fun launch(extras: Intent.() -> Unit = {}): ActivityScenario<MainActivity> =
        ActivityScenario.launch(Intent(app, MainActivity::class.java).apply(extras))

    @Test
    fun appStartsIntoTheHomeScreen() {
        // onCreate's steps: its fields came from the component, the security log writes its file,
        // and AppStartupJob (on the IO scope) ran its update check.
        assertTrue(app.securityLogBuffer === app.component.securityLoggerProvider.get())
        val updatePrefs = app.getSharedPreferences("app_update", Context.MODE_PRIVATE)
        waitFor { updatePrefs.contains("last_check_ms") }
        launch().onActivity { assertTrue(it.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0) }
        compose.onNodeWithText("Chats").assertExists()
        app.securityLogBuffer.flushToFile()
        assertTrue(File(app.cacheDir, "logs/log.txt").isFile)
    }

    @Test
    fun aLoggedMessageOverTwoLinesIsReloadedWhole() {
        app.securityLogBuffer.log("W", "test", "first line\nsecond line")
        app.securityLogBuffer.flushToFile()
        // The next start's logger reloads the file, and writes it again.
        SecurityLogger(app) { app.diagReporter }.apply { install(); flushToFile() }
        assertTrue("first line\nsecond line" in File(app.cacheDir, "logs/log.txt").readText())
    }

    @Test
    fun comingToTheForegroundRunsTheResumeRecovery() {
        // The process lifecycle starts with the manifest's androidx.startup provider; MainActivity
        // registers the resume observer, whose recovery ends with an update check.
        val updatePrefs = app.getSharedPreferences("app_update", Context.MODE_PRIVATE)
        waitFor { updatePrefs.contains("last_check_ms") }
        updatePrefs.edit().clear().commit()
        Robolectric.setupContentProvider(InitializationProvider::class.java, "si.privarex.securechat.androidx-startup")
        launch()
        waitFor { updatePrefs.contains("last_check_ms") }
    }

    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertTrue(condition())
    }

    @Test
    fun aContactLinkOpensThatConversationAndIsCleared() {
        launch { putExtra("open_contact_id", "peer-42") }
        compose.waitForIdle()
        // The conversation's top bar names the contact (by id: no such contact is stored).
        compose.onNodeWithText("peer-42").assertExists()
        assertNull(app.component.deepLinkStoreProvider.get().pending.value)
    }

    @Test
    fun anInviteLinkOpensTheInviteInstead() {
        val invite = runBlocking { app.component.inviteRepositoryProvider.get().receivePairInvite("peer-7", "Ana", "PENDING") }
        launch { putExtra("open_contact_id", "invite:" + invite.id) }
        compose.waitForIdle()
        // The home screen shows that invite's dialog; no conversation was opened for it.
        compose.onNodeWithText("Chats").assertExists()
        compose.onNodeWithText("invite:" + invite.id).assertDoesNotExist()
        compose.onNode(hasText("Ana") and hasAnyAncestor(isDialog())).assertExists()
        assertNull(app.component.deepLinkStoreProvider.get().pending.value)
    }

    @Test
    fun theLanguageChosenInSettingsIsTheLocaleOfTheRecreatedActivity() {
        val scenario = launch()
        scenario.onActivity { RecreateAction(it, 0, "sl").invoke() }
        scenario.onActivity { assertEquals("sl", it.resources.configuration.locales[0].language) }
        compose.onNodeWithText("Pogovori").assertExists()
    }

    companion object {
        // The stand-in servers, once for all tests, before any application is made.
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
