/*
 * Runs the real MainActivity with the app's own CallController, and drives a call from a second
 * CallController built on TwoPhones.SecondDevice. That second device has its own preferences,
 * in-memory database and signalling connection. The companion starts the signalling and HTTP
 * servers once for the class and points the app at them. The test waits on the main looper for
 * both controllers' ui phases. As each button is pressed, it checks the call screen's texts, the
 * app controller's audio track and the AudioManager speakerphone flag.
 */
package app.call.ui

import android.content.Context
import android.media.AudioManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.call.CallController
import app.call.CallStatus
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import app.data.session.LicenseManager
import app.signal.SignalClient
import app.transport.TwoPhones
import app.transport.TwoPhones.Companion.waitOnMainLooper
import chat.model.Contact
import device.AndroidKeyStoreStandIn
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import si.privarex.securechat.data.local.AppDatabase
import stubs.HttpStandIns
import stubs.SignalServer

/** Calls from the app's root content: a call from a second phone rings on the call screen, which answers, mutes and hangs up. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CallScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun anIncomingCallIsAnsweredMutedAndHungUpOnTheCallScreen() {
        AndroidKeyStoreStandIn.install()
        val app: SecureChatApp = ApplicationProvider.getApplicationContext()
        ActivityScenario.launch(MainActivity::class.java)
        // The app's own user id, which the second device dials.
        val me = app.component.userProfileStoreProvider.get().profileFlow.value.userId
        val calls = app.component.callControllerProvider.get()
        val bob = "user-bob000000001"
        // Gives the app a contact for Bob, whose name the ringing screen is then expected to show.
        runBlocking { app.component.appDatabaseProvider.get().contactDao().upsert(Contact("c-bob", bob, "Bob", ByteArray(0), "", 1L, null)) }

        // Bob's phone: its own preferences, database and signalling connection.
        val device = TwoPhones.SecondDevice(app)
        val photos = ContactPhotoStore(device)
        val profiles = UserProfileStore(device, photos)
        val signal = SignalClient(profiles).apply { localId = bob; connect() }
        val db = Room.inMemoryDatabaseBuilder(device, AppDatabase::class.java).build()
        val caller = CallController(device, signal, profiles, LicenseManager(device), db.contactDao(), db.messageDao(), photos)
        // Both users must be online at the server before the offer is sent, so that it can be
        // routed.
        waitOnMainLooper { me in server.online() && bob in server.online() }
        Thread.sleep(100)

        // false makes this a voice call.
        caller.startCall(me, false)
        waitOnMainLooper { calls.ui.value.phase == CallStatus.RINGING }
        // Requiring "Incoming call" as a sibling ties the name to the ringing screen rather than
        // to some other node.
        compose.onNode(hasText("Bob") and hasAnySibling(hasText("Incoming call"))).assertExists()
        compose.onNodeWithText("Answer").performSemanticsAction(SemanticsActions.OnClick)
        waitOnMainLooper { calls.ui.value.phase == CallStatus.IN_CALL && caller.ui.value.phase == CallStatus.IN_CALL }

        // Pressing Mute relabels the button Unmute and disables the app's local audio track.
        compose.onNodeWithText("Mute").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Unmute").assertExists()
        assertFalse(calls.audioTrack!!.enabled())
        // Pressing Earpiece relabels the button Speaker and turns speakerphone on in AudioManager.
        compose.onNodeWithText("Earpiece").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Speaker").assertExists()
        assertTrue((app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).isSpeakerphoneOn)

        compose.onNodeWithText("Hang up").performSemanticsAction(SemanticsActions.OnClick)
        waitOnMainLooper { calls.ui.value.phase == CallStatus.IDLE && caller.ui.value.phase == CallStatus.IDLE }
        // Once both sides are IDLE the call screen is gone, and its Hang up button with it.
        compose.onNodeWithText("Hang up").assertDoesNotExist()
        // Only the second device's database is closed here.
        db.close()
    }

    companion object {
        /**
         * Started once, when the companion is first loaded, and shared by every test in the class.
         */
        val server = SignalServer().start().also { it.pointApp() }

        init {
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
