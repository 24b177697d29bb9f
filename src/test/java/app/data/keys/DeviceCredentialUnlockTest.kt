/*
 * Starts the real MainActivity, with the application made on first use, and marks the keyguard as
 * secure. It then drives promptBiometricAuth on the MessageLockManager from the application's
 * component. Each attempt starts the prompt, takes the activity it started for result and hands a
 * result code back. By the time the result is handed back, the pending unlock must already be
 * complete.
 */
package app.data.keys

import android.app.Activity
import android.app.KeyguardManager
import device.AndroidKeyStoreStandIn
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/**
 * On a device without fingerprint or face hardware the unlock prompt is the system's confirm
 * screen; its answer comes back through MainActivity.onActivityResult (request 9127), as the
 * system would deliver it here.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DeviceCredentialUnlockTest {
    @Test
    fun confirmedCredentialUnlocksAndAnyOtherAnswerFails() {
        AndroidKeyStoreStandIn.install()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With the device marked secure, a device credential exists for the confirm screen to
        // check.
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        val lock = (activity.application as SecureChatApp).component.messageLockManagerProvider.get()

        fun attempt(resultCode: Int): Result<Unit> {
            // Dispatchers.Unconfined runs the body at once on this thread up to its first
            // suspension, so the confirm screen has been started before the next line looks for
            // it.
            val unlock = CoroutineScope(Dispatchers.Unconfined).async {
                lock.promptBiometricAuth(activity, "Unlock chat", null)
            }
            val asked = shadowOf(activity).nextStartedActivityForResult
            assertEquals(9127, asked.requestCode)
            // receiveResult delivers the result at once through onActivityResult.
            shadowOf(activity).receiveResult(asked.intent, resultCode, null)
            // The unlock finished during receiveResult, so runBlocking below only unwraps its
            // result and never waits.
            assertTrue(unlock.isCompleted)
            return runBlocking { unlock.await() }
        }

        assertTrue(attempt(Activity.RESULT_OK).isSuccess)
        // A cancelled result becomes a failure with this message.
        assertEquals("Authentication cancelled", attempt(Activity.RESULT_CANCELED).exceptionOrNull()?.message)
    }

    companion object {
        // The stand-in servers, before any application is made.
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
