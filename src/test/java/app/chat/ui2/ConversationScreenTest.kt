package app.chat.ui2

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onParent
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import app.transport.TwoPhones
import device.AndroidKeyStoreStandIn
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import stubs.SignalServer

/**
 * Direct messages through the screen the app shows: the conversation of a stored contact opens from
 * MainActivity (on a device without a lock screen its unlock passes at once); B is the other phone.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ConversationScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var phones: TwoPhones

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        phones = TwoPhones()
    }

    @After fun stop() = phones.stop()

    /** Runs the main looper (its clock too: the unlock waits 350 ms) until [until] holds. */
    private fun idle(until: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!until()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    @Test fun theMessageDialogRepliesReactsAndDeletes() = with(phones) {
        connect()
        val hi = b.sendText(a, aAtB, "Hi Ann")
        TwoPhones.waitFor("the text at A") { a.rows(bAtA).isNotEmpty() }
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("open_contact_id", bAtA))
        idle { runCatching { compose.onNodeWithText("Hi Ann").assertExists() }.isSuccess }
        // Reply: the bar quotes the message; the stored answer keeps the quote and shows it, and B gets the quote.
        compose.onNodeWithText("Hi Ann").performTouchInput { longClick() }
        compose.onNodeWithText("Reply").performClick()
        compose.onNodeWithText("Reply: Hi Ann").assertExists()
        compose.onNode(hasSetTextAction()).performTextInput("Hello")
        compose.onNode(hasSetTextAction()).onParent().onChildren().filter(hasClickAction()).onLast().performClick()
        idle { b.rows(aAtB).any { String(it.localPlaintext!!) == "Hello" } }
        assertEquals("Hi Ann", a.rows(bAtA).single { it.isOutgoing }.replyPreview)
        assertEquals("Hi Ann", b.rows(aAtB).single { String(it.localPlaintext!!) == "Hello" }.replyPreview)
        idle { runCatching { compose.onNodeWithText("↪ Hi Ann").assertExists() }.isSuccess }
        // React: shown at once, and B's stored message gets it.
        compose.onNodeWithText("Hi Ann").performTouchInput { longClick() }
        compose.onNodeWithText("👍").performClick()
        idle { runCatching { compose.onNodeWithText("👍").assertExists() }.isSuccess && b.reactions.reactions.value[hi.id] == "👍" }
        // Delete: the message leaves the list and the database.
        compose.onNodeWithText("Hi Ann").performTouchInput { longClick() }
        compose.onNodeWithText("Delete").performClick()
        idle { runCatching { compose.onNodeWithText("Hi Ann").assertDoesNotExist() }.isSuccess }
        assertTrue(a.rows(bAtA).none { it.localPlaintext?.let(::String) == "Hi Ann" })
    }

    /** The stored message shows decrypted; a typed text is stored as outgoing and reaches B. */
    @Test fun aTypedTextIsSentAnEditChangesItHereAndAtBAndSearchFindsByAWord(): Unit = with(phones) {
        connect()
        b.sendText(a, aAtB, "Hi Ann")
        TwoPhones.waitFor("the text at A") { a.rows(bAtA).isNotEmpty() }
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("open_contact_id", bAtA))
        idle { runCatching { compose.onNodeWithText("Hi Ann").assertExists() }.isSuccess }
        // An empty text cannot be sent: the send button waits for text.
        compose.onNode(hasSetTextAction()).onParent().onChildren().filter(hasClickAction()).onLast().assertIsNotEnabled()
        compose.onNode(hasSetTextAction()).performTextInput("see you at 5")
        compose.onNode(hasSetTextAction()).onParent().onChildren().filter(hasClickAction()).onLast().performClick()
        idle { b.rows(aAtB).any { String(it.localPlaintext!!) == "see you at 5" } }
        assertTrue(a.rows(bAtA).single { String(it.localPlaintext!!) == "see you at 5" }.isOutgoing)
        // Edit: the dialog's field holds the text; saved, it changes here and at B.
        compose.onNodeWithText("see you at 5").performTouchInput { longClick() }
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("see you at 6")
        compose.onNodeWithText("Save").performClick()
        idle { b.rows(aAtB).any { String(it.localPlaintext!!) == "see you at 6" } }
        idle { runCatching { compose.onNodeWithText("see you at 6").assertExists() }.isSuccess }
        // Search: a word of one message leaves only that message in the list.
        compose.onNodeWithContentDescription("Search in chat").performClick()
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("ann")
        idle { runCatching { compose.onNodeWithText("see you at 6").assertDoesNotExist() }.isSuccess }
        compose.onNodeWithText("Hi Ann").assertExists()
    }

    /** A note to self with a task line shows a checkbox; tapping the task ticks it in the stored note. */
    @Test fun aTaskOfANoteIsTickedAndKept() = with(phones) {
        runBlocking { a.contacts.createNotesContact() }
        ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("open_contact_id", "notes-local"))
        idle { runCatching { compose.onNode(hasSetTextAction()).performTextInput("[ ] milk") }.isSuccess }
        compose.onNode(hasSetTextAction()).onParent().onChildren().filter(hasClickAction()).onLast().performClick()
        idle { runCatching { compose.onNodeWithText("milk").performClick() }.isSuccess }
        idle { a.rows("notes-local").any { String(it.localPlaintext!!) == "[x] milk" } }
    }

    /** ReadPickedFile's limit is 30 MB; the failed send shows its message and stores nothing. */
    @Test fun aFileOverTheLimitIsRefusedWithItsMessage() = with(phones) {
        val big = File.createTempFile("big", ".bin").apply { deleteOnExit(); writeBytes(ByteArray(30 * 1024 * 1024 + 1)) }
        val scenario = ActivityScenario.launch<MainActivity>(Intent(app, MainActivity::class.java).putExtra("open_contact_id", bAtA))
        idle { runCatching { compose.onNodeWithText("peer").assertExists() }.isSuccess }
        // The bar's second button picks a file; the system's picker answers with the file.
        compose.onNode(hasSetTextAction()).onParent().onChildren().filter(hasClickAction())[1].performClick()
        scenario.onActivity {
            val pick = generateSequence { shadowOf(it).nextStartedActivityForResult }.first { r -> r.intent.action == Intent.ACTION_GET_CONTENT }
            shadowOf(it).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(big)))
        }
        idle { runCatching { compose.onNodeWithText("Send").performClick() }.isSuccess }
        idle { runCatching { compose.onNodeWithText("File too large (30 MB). Maximum is 30 MB.").assertExists() }.isSuccess }
        assertTrue(a.rows(bAtA).isEmpty())
    }

    companion object {
        init { SignalServer().start().pointApp() }
    }
}
