/*
 * Keeps the open chat and whether its screen is visible in atomic fields, so notification and
 * presence code can ask from any thread whether a message belongs to the chat the user is looking
 * at. The fields are written through setActiveContact and setVisible, while
 * shouldSuppressNotification and isPeerActive only read them, and both answer false while
 * visibility is false.
 */
package app.chat3

import android.content.Context
import app.logging.AppLogger
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

class ActiveChatTracker(private val context: Context) {

    private val activeContactId = AtomicReference<String?>(null)
    internal val activePeerId = AtomicReference<String?>(null)
    private val visible = AtomicBoolean(false)
    /**
     * Stamped on each setActiveContact call, including when the contact is cleared to null;
     * nothing in this class reads it.
     */
    internal val lastActiveTime = AtomicLong(0L)

    fun setActiveContact(contactId: String?) {
        activeContactId.set(contactId)
        lastActiveTime.set(System.currentTimeMillis())
        AppLogger.d("ActiveChat contact=$contactId")
    }

    fun setVisible(isVisible: Boolean) {
        visible.set(isVisible)
        AppLogger.d("ActiveChat visible=$isVisible")
    }

    /**
     * Suppresses only when the active contact equals the contact id or the peer id, the chat is
     * visible, and the device is interactive with the keyguard unlocked; if the system service
     * lookup throws, it suppresses anyway.
     */
    fun shouldSuppressNotification(contactId: String, peerUserId: String?): Boolean {
        val active = activeContactId.get() ?: return false
        val matchesContact = active == contactId
        val matchesPeer = peerUserId != null && active == peerUserId

        if (!matchesContact && !matchesPeer) return false
        if (!visible.get()) return false

        // حتى لو التطبيق مرئي، نتأكد أن الشاشة مضاءة
        try {
            val pm = context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
            val km = context.getSystemService(Context.KEYGUARD_SERVICE) as android.app.KeyguardManager
            val isScreenOn = pm.isInteractive
            val isUnlocked = !km.isKeyguardLocked
            return isScreenOn && isUnlocked
        } catch (e: Exception) {
            return true
        }
    }

    fun isPeerActive(peerUserId: String): Boolean {
        if (!visible.get()) return false
        val activePeer = activePeerId.get()
        // The peer also matches when the part of its id after the last "-" is the active peer id
        // minus a leading "user-".
        // For example, active "user-42" matches "node-42".
        if (activePeer != null && (activePeer == peerUserId || peerUserId.substringAfterLast('-') == activePeer.removePrefix("user-"))) {
            return true
        }
        // Any peer counts as active while a chat whose id starts with "group-" is open.
        val activeContact = activeContactId.get() ?: return false
        if (activeContact == peerUserId) return true
        if (activeContact.startsWith("group-")) return true
        return false
    }

}
