// Held out of src/test/java until NotificationHelper compiles in the build (it names MainActivity).
// Move it to src/test/java/app/chat3 then.
package app.chat3

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import si.privarex.securechat.MainActivity

/** J42: a contact message notification and the conversation its tap opens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MessageNotificationTest {
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Test
    fun contactMessageNotificationOpensThatConversation() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        NotificationHelper(app).notifyContactMessage("user-0123456789ab", "Ana")
        val posted = notifications.getNotification("user-0123456789ab".hashCode() and 0x7fffffff)
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("user-0123456789ab", tap.getStringExtra("open_contact_id"))
    }

    @Test
    fun withoutTheNotificationPermissionNothingIsPosted() {
        NotificationHelper(app).notifyContactMessage("user-0123456789ab", "Ana")
        assertEquals(0, notifications.size())
    }
}
