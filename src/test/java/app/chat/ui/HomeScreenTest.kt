/*
 * Drives the home chat list under Robolectric through Compose semantics. Each test seeds contacts
 * directly into the repository from the app's component, launches MainActivity, and works a row
 * menu and its dialogs. It then checks both the repository and what is left on screen. Clicks are
 * sent as semantic OnClick actions rather than touches. Waits poll through waitOnMainLooper, so
 * that repository writes made off the main thread are seen before the next step.
 */
package app.chat.ui

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.transport.TwoPhones.Companion.waitOnMainLooper
import chat.model.Contact
import device.AndroidKeyStoreStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** The home chat list renames, deletes and pins a contact through its row menu and dialogs. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeScreenTest {
    /**
     * createEmptyComposeRule has no activity of its own. It attaches to whatever ActivityScenario
     * launches, so every query must come after the launch.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun aContactIsRenamedAndDeletedFromItsRowMenu() {
        // Installed first, before the application and its component are fetched.
        AndroidKeyStoreStandIn.install()
        val app: SecureChatApp = ApplicationProvider.getApplicationContext()
        val contacts = app.component.contactRepositoryProvider.get()
        // mergeContact is a suspend call, so it runs in runBlocking. The contact is stored before
        // the launch, so the list can show it when it first composes.
        runBlocking { contacts.mergeContact(Contact("peer-1", "peer-1", "Ana", ByteArray(0), "1111", 1L, null)) }
        ActivityScenario.launch(MainActivity::class.java)

        // Clicks go by semantics: on this small screen the add-contact button covers the row's
        // menu button, and the startup battery prompt lies over the other dialogs.
        compose.onNode(hasContentDescription("Contact menu") and hasAnyAncestor(hasText("Ana"))).performSemanticsAction(SemanticsActions.OnClick)
        // Only the open menu shows "Rename", so matching by text alone finds its item.
        compose.onNodeWithText("Rename").performSemanticsAction(SemanticsActions.OnClick)
        // The field is limited to the dialog so no other text field is picked. Replacement
        // overwrites the prefilled name instead of appending to it, so the result is "Ana B"
        // rather than "AnaAna B".
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Ana B")
        compose.onNode(hasText("Save") and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        // Saving finishes asynchronously, so the repository is re-read until the new name is
        // stored.
        waitOnMainLooper { runBlocking { contacts.listContacts() }.any { it.displayName == "Ana B" } }

        // The menu is now found under "Ana B", which also shows that the row redrew with the new
        // name.
        compose.onNode(hasContentDescription("Contact menu") and hasAnyAncestor(hasText("Ana B"))).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Delete").performSemanticsAction(SemanticsActions.OnClick)
        // Requiring a click action inside the dialog picks the confirming button out of any other
        // "Delete" text on screen.
        compose.onNode(hasText("Delete") and hasClickAction() and hasAnyAncestor(isDialog())).performSemanticsAction(SemanticsActions.OnClick)
        waitOnMainLooper { runBlocking { contacts.listContacts() }.none { it.id == "peer-1" } }
        // The contact is gone from storage at this point, so no node with its name may remain.
        assertTrue(compose.onAllNodes(hasText("Ana B")).fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun pinToTopMarksTheContactPinnedAndPutsItAboveTheOthers() {
        AndroidKeyStoreStandIn.install()
        val app: SecureChatApp = ApplicationProvider.getApplicationContext()
        val contacts = app.component.contactRepositoryProvider.get()
        runBlocking {
            contacts.mergeContact(Contact("peer-1", "peer-1", "Ana", ByteArray(0), "1111", 1L, null))
            contacts.mergeContact(Contact("peer-2", "peer-2", "Bob", ByteArray(0), "2222", 2L, null))
        }
        ActivityScenario.launch(MainActivity::class.java)
        // Gives the top edge of the node in root coordinates; a larger value means lower on
        // screen. The substring match is needed because the row's text may hold more than the
        // name.
        fun top(name: String) = compose.onNode(hasText(name, substring = true)).fetchSemanticsNode().boundsInRoot.top
        // The starting order is not assumed; the contact drawn lower is the one pinned. For
        // example, with Ana's top at 300 and Bob's at 100, lower is "Ana" and upper is "Bob".
        val (lower, upper) = if (top("Ana") > top("Bob")) "Ana" to "Bob" else "Bob" to "Ana"

        compose.onNode(hasContentDescription("Contact menu") and hasAnyAncestor(hasText(lower, substring = true))).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Pin to top").performSemanticsAction(SemanticsActions.OnClick)
        // Waits until the row holding the name also carries the "Pinned" content description.
        waitOnMainLooper { compose.onAllNodes(hasContentDescription("Pinned") and hasText(lower, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The contact that was lower before the pin must now be drawn above the other.
        assertTrue(top(lower) < top(upper))
    }

    companion object {
        init {
            // Runs once, when the class loads. The servers are started and the app is pointed at
            // them before any test builds the application.
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
