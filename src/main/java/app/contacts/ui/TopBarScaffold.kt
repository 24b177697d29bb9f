package app.contacts.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import chat.model.ChatInvite

/**
 * Box holding an icon button and a menu whose content is built from the given actions.
 */
class TopBarScaffold(
  val topBar: () -> Unit,
  val enabled: Boolean,
  val body: () -> Unit,
  val insets: ChatInvite,
  val navIcon: () -> Unit,
  val actions: () -> Unit,
  val floatingAction: () -> Unit,
  val removeAction: () -> Unit
) : Function2<Composer, Int, Unit> {

    /**
     * Same skip check as DialogContents: when nothing changed and skipping is allowed, the group
     * is skipped.
     */
    override fun invoke(composer: Composer, changed: Int) {
        if ((changed and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // A box with the menu button and the dropdown menu of the invite's actions.
            composer.emit {
                Box {
                    IconButton(topBar, content = DialogContents.ContactMenuIconScreen as @Composable () -> Unit)
                    // The menu content is wrapped under a fixed numeric key together with the
                    // invite and the four actions. That key must not change between compositions.
                    val menuContent = rememberComposableLambda(-1288492187, true, ContactMenuContent(insets, navIcon, actions, floatingAction, removeAction))
                    DropdownMenu(enabled, body, content = menuContent.asComposable<@Composable ColumnScope.() -> Unit>())
                }
            }
        }
    }
}
