/*
 * Before each test, MainActivity is launched and "Pair by QR" is tapped. Each test then pastes
 * text into the pairing field and taps "Pair (dev)". The first pastes a payload built around a
 * freshly made P-256 public key. It waits until the contact is stored, then checks the name, the
 * key bytes and a safety number computed from the key. The second pastes JSON without a key and
 * expects an error text and no stored contact.
 */
package app.ui.pairing

import android.os.Looper
import android.util.Base64
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import app.data.keys.MessageLockManager
import app.pairing.PairingPayload
import device.AndroidKeyStoreStandIn
import java.io.File
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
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

/** Pairing by the pasted QR payload ("Pair (dev)") on the screen that the home screen's "Pair by QR" opens. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PairingJsonTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * A getter, so every use looks the application up again instead of holding it in a field.
     */
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private val contacts get() = app.component.contactRepositoryProvider.get()

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        ActivityScenario.launch(MainActivity::class.java)
        // Runs the node's click action directly rather than injecting a touch.
        compose.onNodeWithText("Pair by QR").performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Pastes [text] into the field and taps "Pair (dev)". */
    private fun pair(text: String) {
        // The field is picked by having both a settable text and the hint text, and its whole
        // content is replaced.
        compose.onNode(hasSetTextAction() and hasText("Paste pairing JSON here")).performTextReplacement(text)
        compose.onNodeWithText("Pair (dev)").performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test fun pastedJsonOfAnotherIdentityAddsThatContact() {
        // encoded yields the key's X.509 SubjectPublicKeyInfo bytes, and these are what the stored
        // contact must hold.
        val key = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
            .generateKeyPair().public.encoded
        // The base64 is URL-safe, unwrapped and unpadded. The claimed fingerprint is not the
        // key's, and the trailing newline must not stop the pairing.
        pair(PairingPayload(1, "user-0a1b2c3d4e5f", "Ana", Base64.encodeToString(key, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), "0A1B 2C3D 4E5F").toJson() + "\n")
        // The home screen's start stores the notes-to-self contact; the pasted one comes beside it.
        while (runBlocking { contacts.dao.findByTransportId("user-0a1b2c3d4e5f") } == null) {
            // Idling lets the work the app posted to the main looper run between lookups.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        // Non-null here, because the loop above exits only once the row is found.
        val stored = runBlocking { contacts.dao.findByTransportId("user-0a1b2c3d4e5f") }!!
        assertEquals("Ana", stored.displayName)
        // The safety number is the key's, not the "fp" the text claims.
        assertEquals(MessageLockManager.fingerprintOf(key), stored.safetyNumber)
        assertArrayEquals(key, stored.publicKey)
        // The new contact's conversation opens; its top bar names the contact.
        compose.onNodeWithText("Ana").assertExists()
    }

    @Test fun jsonWithoutItsKeyIsRefused() {
        // The JSON carries version, id, name and fingerprint, but no key field.
        pair("""{"v":1,"id":"user-0a1b2c3d4e5f","n":"Ana","fp":"0A1B"}""")
        // The en dash must match the shown message exactly.
        compose.onNodeWithText("Invalid pairing data – paste the full QR text").assertExists()
        assertNull(runBlocking { contacts.dao.findByTransportId("user-0a1b2c3d4e5f") })
    }

    companion object {
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
