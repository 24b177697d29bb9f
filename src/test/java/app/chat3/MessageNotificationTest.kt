/*
 * Checks the notification that the app's notification helper posts for a contact message, read
 * through Robolectric's NotificationManager shadow. With POST_NOTIFICATIONS granted, the
 * notification's tap intent targets MainActivity and carries the contact id as "open_contact_id".
 * With the permission denied, nothing is posted. The companion's init starts the servers once,
 * when the class loads.
 */
package app.chat3

import android.Manifest
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import device.AndroidKeyStoreStandIn
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import stubs.HttpStandIns
import stubs.SignalServer

/** A contact message notification and the conversation its tap opens (ProgramStartTest follows the link). */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MessageNotificationTest {
    private val app: SecureChatApp get() = ApplicationProvider.getApplicationContext()
    /**
     * A getter, so the shadow is taken from the current application on each use.
     */
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun device() = AndroidKeyStoreStandIn.install()

    @Test
    fun contactMessageNotificationOpensThatConversation() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.component.notificationHelperProvider.get().notifyContactMessage("user-0123456789ab", "Ana")
        // The notification is looked up by the contact id's hash with the sign bit cleared, which
        // keeps the id non-negative even when hashCode is negative.
        val posted = notifications.getNotification("user-0123456789ab".hashCode() and 0x7fffffff)
        // savedIntent is the intent wrapped by the notification's PendingIntent.
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("user-0123456789ab", tap.getStringExtra("open_contact_id"))
    }

    @Test
    fun withoutTheNotificationPermissionNothingIsPosted() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        app.component.notificationHelperProvider.get().notifyContactMessage("user-0123456789ab", "Ana")
        // Denying the permission leaves the shadow with no notifications at all.
        assertEquals(0, notifications.size())
    }

    companion object {
        // The stand-in servers, before any application is made.
        init {
            SignalServer().start().pointApp()
            HttpStandIns(File(System.getProperty("java.io.tmpdir"))).start().pointApp()
        }
    }
}
