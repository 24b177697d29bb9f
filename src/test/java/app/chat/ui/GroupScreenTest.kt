/*
 * Launches the real MainActivity and creates a one-member group through the app's GroupManager. It
 * then drives the home list, the group screen's unlock and the composer through Compose semantics.
 * The view model and the unlock resume on the main looper, so settle runs after each step that
 * starts work. The companion starts one signalling server and the HTTP servers for the class and
 * points the app at them.
 */
package app.chat.ui

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import device.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** A group opens from the home list (route group/{groupId}), unlocks, and its send goes through the group's rules. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class GroupScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /** Runs the main looper and its clock (the unlock and the view model's coroutines resume there). */
    private fun settle() = repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(10) }

    @Test
    fun aGroupOpensFromTheListUnlocksAndATextWithoutAMemberKeyIsRefused() {
        AndroidKeyStoreStandIn.install()
        val app: SecureChatApp = ApplicationProvider.getApplicationContext()
        ActivityScenario.launch(MainActivity::class.java)
        settle()
        val me = app.component.userProfileStoreProvider.get().profileFlow.value.userId
        // The group is created with only the local user in it, so no member has a key to encrypt
        // for.
        runBlocking { app.component.groupManagerProvider.get().createGroup("Trip", me, null).getOrThrow() }
        settle()

        // Matched as a substring, so the list entry's text need not be the name alone.
        compose.onNode(hasText("Trip", substring = true)).performSemanticsAction(SemanticsActions.OnClick)
        // The creator alone counts as one member.
        compose.onNodeWithText("1 members").assertExists()
        // On a device without a lock screen the unlock passes at once.
        compose.onNodeWithText("Unlock group").performSemanticsAction(SemanticsActions.OnClick)
        settle()
        compose.onNode(hasSetTextAction()).performTextReplacement("hello group")
        compose.onNode(hasContentDescription("Send")).performSemanticsAction(SemanticsActions.OnClick)
        settle()
        // The send is refused because no member of the group has a key.
        compose.onNodeWithText("Send failed: No member with a key \u2013 exchange keys first").assertExists()
    }

    companion object {
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
