// NOT COMPILED (outside src/test/java): ready for when app/transport/PeerTransport.kt joins the build.
// It passed against a stand-in PeerTransport with the members PairingViewModel2 calls; replace
// PeerTransport() below with the real construction and move it to src/test/java/app/ui/pairing/.
package app.ui.pairing

import android.app.Application
import android.content.Context
import android.os.Looper
import android.util.Base64
import androidx.compose.runtime.mutableStateOf
import app.chat2.PairingViewModel2
import app.chat2.SuccessResult
import app.contacts.ContactRepository
import app.contacts.testDatabase
import app.data.keys.MessageLockManager
import app.pairing.PairingPayload
import app.transport.PeerTransport
import device.AndroidKeyStoreStandIn
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Pairing by the pasted QR payload (the "Pair (dev)" button's submitPairingJson). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PairingJsonTest {
    private val db = testDatabase()
    private val contacts = ContactRepository(db.contactDao())
    private lateinit var vm: PairingViewModel2

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        val context: Context = RuntimeEnvironment.getApplication()
        vm = PairingViewModel2(context, MessageLockManager(context), contacts, PeerTransport())
    }

    @After fun close() = db.close()

    @Test fun pastedJsonOfAnotherIdentityAddsThatContact() = runBlocking {
        val key = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
            .generateKeyPair().public.encoded
        val json = PairingPayload(1, "user-0a1b2c3d4e5f", "Ana", Base64.encodeToString(key, Base64.NO_WRAP), "0A1B 2C3D 4E5F").toJson()
        val formError = mutableStateOf<String?>(null)

        submitPairingJson(vm, formError, "$json\n")
        while (vm.error.value == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertNull(formError.value)
        val id = (vm.error.value as SuccessResult).contactId
        val stored = db.contactDao().findById(id)!!
        assertEquals("user-0a1b2c3d4e5f", stored.transportId)
        assertEquals("Ana", stored.displayName)
        assertEquals("0A1B 2C3D 4E5F", stored.safetyNumber)
        assertArrayEquals(key, stored.publicKey)
    }

    @Test fun jsonWithoutItsKeyIsRefused() = runBlocking {
        val formError = mutableStateOf<String?>(null)
        submitPairingJson(vm, formError, """{"v":1,"id":"user-0a1b2c3d4e5f","n":"Ana","fp":"0A1B"}""")
        assertEquals("Invalid pairing data – paste the full QR text", formError.value)
        assertEquals(emptyList<Any>(), contacts.listContacts())
    }
}
