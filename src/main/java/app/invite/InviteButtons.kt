/*
 * Supplies button labels as Compose row-content functions, each instance choosing its text by the
 * index it holds. The companion object holds the five shared instances for callers to reuse, and
 * every label goes out through composer.emit.
 */
package app.invite

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import app.chat.ui.LocalizedText
import app.contacts.ui.emit

class InviteButtons(@JvmField val index: Int) : (RowScope, Composer, Int) -> Unit {

    override fun invoke(scope: RowScope, composer: Composer, changed: Int) {
        // Nothing to emit when the inputs are unchanged and the composer lets this group be skipped.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        // Indexes 0 to 2 show fixed text, and 3 passes two variants to LocalizedText.pick. The
        // else branch does the same, so any index other than 0 to 3, such as 7, shows the Decline
        // label.
        when (index) {

            0 -> composer.emit { Text("Copy my User ID") }
            1 -> composer.emit { Text("Send invite (ID or username)") }
            2 -> composer.emit { Text("Send LAN IP invite") }
            3 -> composer.emit { Text(LocalizedText.pick("Accept",  "Sprejmi")) }
            else -> composer.emit { Text(LocalizedText.pick("Decline", "Zavrni")) }
        }
    }
    companion object {
        @JvmField val COPY_USER_ID     = InviteButtons(0)
        @JvmField val SEND_INVITE      = InviteButtons(1)
        @JvmField val SEND_LAN_INVITE  = InviteButtons(2)
        @JvmField val ACCEPT           = InviteButtons(3)
        @JvmField val DECLINE          = InviteButtons(4)
    }
}
