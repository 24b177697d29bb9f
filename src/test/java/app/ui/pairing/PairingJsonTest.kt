package app.ui.pairing

import android.os.Looper
import android.util.Base64
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.SavedStateHandle
import androidx.test.core.app.ApplicationProvider
import app.chat2.PairingViewModel2
import app.chat2.SuccessResult
import app.inject.Failure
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** Pairing by the pasted QR payload (the "Pair (dev)" button's submitPairingJson). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PairingJsonTest {
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    private val contacts get() = app.component.contactRepositoryProvider.get()
    private lateinit var vm: PairingViewModel2

    @Before fun start() {
        AndroidKeyStoreStandIn.install()
        val models = app.component.viewModelComponentBuilder().savedStateHandle(SavedStateHandle()).build() as Failure
        vm = models.getHiltViewModelMap()[PairingViewModel2::class.java]!!.get() as PairingViewModel2
    }

    @Test fun pastedJsonOfAnotherIdentityAddsThatContact() = runBlocking {
        val key = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }
            .generateKeyPair().public.encoded
        val json = PairingPayload(1, "user-0a1b2c3d4e5f", "Ana", Base64.encodeToString(key, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING), "0A1B 2C3D 4E5F").toJson()
        val formError = mutableStateOf<String?>(null)

        submitPairingJson(vm, formError, "$json\n")
        while (vm.error.value == null) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertNull(formError.value)
        val id = (vm.error.value as SuccessResult).contactId
        val stored = contacts.dao.findById(id)!!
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

    companion object {
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
