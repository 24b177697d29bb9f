/*
 * Launches MainActivity with the application made on first use, opens the settings list, and walks
 * its entries through Compose semantics actions. The first test opens each entry, checks for a
 * text from its screen, and goes back to the list. Other tests check the intents that two entries
 * start, the public address shown after a refresh, and security log lines shown on the debug
 * screen. The servers the app talks to are started once, when the class loads.
 */
package app.nav

import androidx.compose.ui.semantics.SemanticsActions
import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import device.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import stubs.HttpStandIns
import stubs.PublicIpStandIn
import stubs.SignalServer
import timber.log.Timber

/** Every entry of the settings screen opens its route's screen, and back returns to the list; the system screens, the transport information and the security log. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsRoutesTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Starts the app and opens the settings list. Clicks go by semantics: the startup battery prompt lies over the screen. */
    private fun openSettings(): ActivityScenario<MainActivity> {
        // The keystore must be installed before the launch makes the application.
        AndroidKeyStoreStandIn.install()
        return ActivityScenario.launch(MainActivity::class.java).also {
            compose.onNode(hasContentDescription("Settings")).performSemanticsAction(SemanticsActions.OnClick)
        }
    }

    /**
     * Scrolls the entry into view first, since the list is longer than the screen.
     */
    private fun open(text: String) = compose.onNodeWithText(text).performScrollTo().performSemanticsAction(SemanticsActions.OnClick)

    @Test
    fun eachSettingsEntryOpensItsScreenAndBackReturns() {
        val scenario = openSettings()
        // Each pair is an entry's label and a text that its screen shows, matched as a substring.
        val entries = listOf(
            "Name, username and picture" to "Display name", "License name and key for TURN" to "License Key",
            "Keep messages arriving in the background" to "Battery optimization is", "IP data channel and Bluetooth Nearby" to "Phones close by without internet",
            "Security key and public key" to "Lock messages with security key", "Addresses, peers and push wake-ups" to "Open IP peers:",
            "Status, relay, updates and comments" to "Send comment", "App language" to "System default",
            "Name, version and guide" to "Acme Messenger ", "Security log and log shipping" to "Send W and E",
        )
        for ((entry, text) in entries) {
            open(entry)
            compose.waitForIdle()
            compose.onNodeWithText(text, substring = true).assertExists()
            // Back goes through the activity's dispatcher, and the label must be found again on
            // the list.
            scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.onNodeWithText(entry).assertExists()
        }
    }

    @Test
    fun theGuideAndTheBatterySettingsOpenTheirSystemScreens() {
        val scenario = openSettings()
        // Takes the next intent the activity started, so each call reads the intent from the click
        // just before it.
        fun started(): Intent { lateinit var intent: Intent; scenario.onActivity { intent = shadowOf(it).nextStartedActivity }; return intent }
        open("Name, version and guide")
        compose.onNodeWithText("User guide").performSemanticsAction(SemanticsActions.OnClick)
        // The guide opens as a view intent for its web page.
        assertEquals(Intent.ACTION_VIEW to "https://app.example/chat/guide.html", started().let { it.action to it.dataString })
        // Back leaves the about screen before the next entry is opened.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        open("Keep messages arriving in the background")
        compose.onNodeWithText("Open app battery settings").performSemanticsAction(SemanticsActions.OnClick)
        // The battery entry opens the system's details screen for this app's package.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS" to "package:si.privarex.securechat", started().let { it.action to it.dataString })
    }

    @Test
    fun theTransportScreenShowsThePublicAddressAfterARefresh() {
        openSettings()
        open("Status, relay, updates and comments")
        // A long press on the connection line opens the transport details.
        compose.onNodeWithText("turn2.service.example", substring = true).performSemanticsAction(SemanticsActions.OnLongClick)
        compose.onNodeWithText("Refresh").performSemanticsAction(SemanticsActions.OnClick)
        // The address arrives asynchronously after Refresh, so this polls for up to 10 s rather
        // than checking once.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Public IP: 203.0.113.7").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theDebugScreenShowsTheNewestLinesOfTheSecurityLog() {
        openSettings()
        open("Security log and log shipping")
        Timber.w("a line for the debug screen")
        // The log publishes its entries 400 ms after a line, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The line shows with its level and a tag ahead of the message.
        compose.onNodeWithText("W app: a line for the debug screen", substring = true).assertExists()
    }

    companion object {
        /**
         * Runs when the class loads, so all three servers are running before any application is
         * made.
         */
        init {
            PublicIpStandIn("203.0.113.7").start().pointApp()
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
