/*
 * Launches MainActivity, replaces its content with the licence screen, and only then sets a user
 * id in the profile store. The finder therefore matches only once the composed screen shows that
 * later id. It clicks the clickable node that shares a parent with the id text and reads the
 * system clipboard.
 */
package app.ui.pairing

import android.content.ClipboardManager
import android.content.Context
import androidx.activity.compose.setContent
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import device.AndroidKeyStoreStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** The licence screen shows one's own user id, and its copy button puts it on the clipboard. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class OwnIdCopyTest {
    /**
     * The activity is launched through ActivityScenario, not by the rule, so an empty rule only
     * gives access to the composed nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test fun theCopyButtonPutsTheUserIdOnTheClipboard() {
        val app: SecureChatApp = ApplicationProvider.getApplicationContext()
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java))
            .onActivity { it.setContent { SettingsScreens.LicenseScreen(onBack = {}) } }
        app.component.userProfileStoreProvider.get().setUserId("user-0a1b2c3d4e5f")
        // If more than one clickable sibling of the id text existed, onNode would throw instead of
        // picking one.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("user-0a1b2c3d4e5f"))).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // If nothing was copied, primaryClip is null and the test fails at the !! rather than at
        // the comparison.
        assertEquals("user-0a1b2c3d4e5f", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    companion object {
        // The device's key store and the stand-in servers, before the application is made.
        init {
            AndroidKeyStoreStandIn.install()
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
