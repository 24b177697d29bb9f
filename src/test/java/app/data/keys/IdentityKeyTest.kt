/*
 * Creates the identity key with MessageLockManager on the keystore installed before each test, and
 * checks that it survives a new manager unchanged. It also derives a user id from the fingerprint
 * and checks the form in which it is stored. A second test writes an EC key pair into the
 * manager's encrypted preferences with no keystore key, and checks that ensureIdentityKeys keeps
 * that pair instead of making a new one.
 */
package app.data.keys

import android.app.Application
import android.content.Context
import android.util.Base64
import app.chat.UserProfileStore
import app.chat3.ContactPhotoStore
import device.AndroidKeyStoreStandIn
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IdentityKeyTest {
    private lateinit var context: Context

    @Before
    fun device() {
        // A fresh keystore for each test, so no key is left from the previous test.
        AndroidKeyStoreStandIn.install()
        context = RuntimeEnvironment.getApplication()
    }

    @Test
    fun identityIsCreatedOnceAndGivesAStableUserId() {
        val first = MessageLockManager(context)
        assertFalse(MessageLockManager.hasIdentityKey(first))
        MessageLockManager.ensureIdentityKeys(first)
        val fp = MessageLockManager.getIdentityFingerprint(first).getOrThrow()
        // The user id as the profile loader derives and stores it.
        UserProfileStore(context, ContactPhotoStore(context)).setUserId("user-" + fp.replace(" ", "").take(12).lowercase())
        val stored = context.getSharedPreferences("user_profile", Context.MODE_PRIVATE).getString("user_id", null)!!
        // The match to 12 lowercase hex characters holds only if the fingerprint's leading
        // characters are hex digits.
        assertTrue(stored, stored.matches(Regex("user-[0-9a-f]{12}")))

        // Next start: a new manager finds the key and keeps it.
        val next = MessageLockManager(context)
        assertTrue(MessageLockManager.hasIdentityKey(next))
        MessageLockManager.ensureIdentityKeys(next)
        // The second manager reports the same fingerprint and public key, so ensureIdentityKeys
        // did not replace the existing key.
        assertEquals(fp, MessageLockManager.getIdentityFingerprint(next).getOrThrow())
        assertEquals(MessageLockManager.getIdentityBase64(first).getOrThrow(), MessageLockManager.getIdentityBase64(next).getOrThrow())
    }

    @Test
    fun softwareIdentityFromAnOlderVersionIsKept() {
        // A key pair stored in the software store, as below API 31, with no keystore key.
        val kp = KeyPairGenerator.getInstance("EC").apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
        val manager = MessageLockManager(context)
        // The pair is stored as PKCS#8 and X.509 encodings in base64 without line breaks, under
        // the keys "pkcs8" and "x509".
        manager.openEncryptedPrefs().edit()
            .putString("pkcs8", Base64.encodeToString(kp.private.encoded, Base64.NO_WRAP))
            .putString("x509", Base64.encodeToString(kp.public.encoded, Base64.NO_WRAP))
            .commit()

        manager.ensureIdentityKeys()

        // No keystore key was made, so the software pair stays the identity.
        assertFalse(manager.keyStore.containsAlias("privarex_securechat_identity"))
        // getIdentityBase64 gives the X.509 public key in URL-safe base64 with no padding and no
        // line breaks.
        assertEquals(
            Base64.encodeToString(kp.public.encoded, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING),
            manager.getIdentityBase64().getOrThrow()
        )
        // The loaded private key equals the generated one.
        assertEquals(kp.private, manager.loadSoftwarePrivateKey())
    }
}
