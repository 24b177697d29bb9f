/*
 * Draws a chat's menu button and its dropdown, tied to the chat's id held in menuState. Clicking
 * the button writes hostChat.id into menuState. The dropdown is open only while that value equals
 * the same id, and ChatMenuContent clears the value to close it. The other states pass through
 * unchanged to ChatMenuContent.
 */
package app.contacts.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import app.chat2.ChatListViewModel
import chat.model.ChatGroup

class ChatMenuHost(
    val hostChat: ChatGroup,
    val onMenuAction: (ChatGroup) -> Unit,
    val hostListState: ChatListViewModel,
    val menuState: MutableState<Any?>,
    val expanded: MutableState<Any?>,
    val pinned: MutableState<Any?>,
    val muted: MutableState<Any?>,
    val menuTarget: MutableState<Any?>,
) : (Any?, Any?) -> Any? {
    override fun invoke(o: Any?, o1: Any?): Any? {
        val composer = o as Composer
        // Under this two-bit mask, a value of 2 with a skipping composer skips the box, while 0, 1
        // or 3 draw it again.
        if (((o1 as Number).toInt() and 3) == 2 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Emits the box that holds the menu button and its dropdown
            composer.emit {
                val openMenu = remember(hostChat) { { menuState.value = hostChat.id } }
                Box {
                    IconButton(openMenu, content = ComposableKeys.menuIcon)
                    // Because menuState holds one id, only a host whose chat has that id shows its
                    // menu. A null or different id keeps the menu closed.
                    val isExpanded = (menuState.value as String?) == hostChat.id
                    val dismiss = remember { StateSetter(menuState, 1) }
                    DropdownMenu(
                        isExpanded, dismiss as () -> Unit,
                        content = rememberComposableLambda(-265182282, true, ChatMenuContent(hostChat, onMenuAction, hostListState, expanded, menuState, pinned, muted, menuTarget))
                            .asComposable<@Composable ColumnScope.() -> Unit>()
                    )
                }
            }
        }
        return Unit
    }
}
