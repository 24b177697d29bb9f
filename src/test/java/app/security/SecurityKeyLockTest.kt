/*
 * Launches MainActivity under Robolectric, opens the security-key settings through the Compose UI
 * and turns on the switch. It then captures the Intent the switch starts and builds
 * FidoLockActivity from that Intent. The companion's init starts a SignalServer and HttpStandIns
 * once, when the class loads, before the lazily loaded application exists, so the app reaches
 * local servers from its first use. The test passes when FidoLockActivity finishes on its own and
 * the switch reads off again.
 */
package app.security

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import device.AndroidKeyStoreStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.auth.FidoLockActivity
import stubs.HttpStandIns
import stubs.SignalServer

/** The security-key switch asks for a key through FidoLockActivity; this host has no Play Services and no key. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SecurityKeyLockTest {
    /**
     * An empty Compose rule launches no activity itself; ActivityScenario below supplies the one
     * whose UI it queries.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun theSwitchAsksForAKeyToRegisterAndStaysOffWithoutOne() {
        // Installed before launch, so the app's first keystore use already goes through
        // AndroidKeyStoreStandIn.
        AndroidKeyStoreStandIn.install()
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // The click is sent as a semantics action, which acts on the node directly without
        // injected touch input.
        compose.onNode(hasContentDescription("Settings")).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Security key and public key").performScrollTo().performSemanticsAction(SemanticsActions.OnClick)
        // onNode expects exactly one toggleable node on this screen and fails if it finds none or
        // several.
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Touch YubiKey / NFC…").assertExists()
        lateinit var asked: Intent
        // nextStartedActivity takes the Intent the shadow recorded when the switch started an
        // activity.
        scenario.onActivity { asked = shadowOf(it).nextStartedActivity }
        assertEquals(FidoLockActivity::class.java.name, asked.component!!.className)
        assertTrue(asked.getBooleanExtra("register", false))
        // Play Services' FIDO2 API is not on this host: the activity hands the failure back and ends.
        // The failure comes from Play Services' own thread, so the main looper is idled until it lands.
        val fido = Robolectric.buildActivity(FidoLockActivity::class.java, asked).setup().get()
        val deadline = System.currentTimeMillis() + 10_000
        while (!fido.isFinishing && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(fido.isFinishing)
        // A failed registration must leave the switch off.
        compose.onNode(isToggleable()).assertIsOff()
    }

    companion object {
        init {
            SignalServer().start().pointApp()
            // The update files are served from the JVM's temp directory, since this class has no
            // per-test folder.
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
