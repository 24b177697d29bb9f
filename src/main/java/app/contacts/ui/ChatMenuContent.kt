/*
 * Builds the four entries of a chat's dropdown menu as a composable lambda that takes a column
 * scope, a Composer and change flags. ChatMenuHost creates it and passes its own open-menu state
 * in as listState. The first and fourth actions therefore close the menu by setting that state to
 * null before they act. The second entry's label comes from ChatMenuLabel kind 1, which reads
 * expandedState as a set of "g:"-prefixed group ids. The second and third actions hand their
 * states to DeferredAction2.
 */
package app.contacts.ui

import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.remember
import app.chat2.ChatListViewModel
import app.rtc.DeferredAction2
import chat.model.ChatGroup

class ChatMenuContent(
    val chat: ChatGroup,
    val onSelect: (ChatGroup) -> Unit,
    val chatListViewModel: ChatListViewModel,
    val expandedState: MutableState<Any?>,
    val listState: MutableState<Any?>,
    val onPin: MutableState<Any?>,
    val onMute: MutableState<Any?>,
    val menuTarget: MutableState<Any?>,
) : (Any?, Any?, Any?) -> Any? {
    /**
     * All four entries follow one pattern: the remembered action is reused and rebuilt only when
     * its keys change.
     */
    override fun invoke(o: Any?, o1: Any?, o2: Any?): Any? {
        val composer = o1 as Composer
        val changed = (o2 as Number).toInt()
        // Skips when the masked flags equal 16 and the composer allows it. For example, changed 16
        // gives 16 and skips, while 17 gives 17 and composes the entries again.
        if ((changed and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.emit {
                val openLabel = ComposableKeys.menuLabelKey
                val rememberedAction1 = remember(onSelect, chat) {
                    {
                        // Setting the host's open-menu id to null hides the dropdown before
                        // onSelect runs with the chat.
                        listState.value = null
                        onSelect(chat)
                    }
                }
                DropdownMenuItem(openLabel, rememberedAction1)

                val pinLabel = rememberComposableLambda(1390998223, true, ChatMenuLabel(chat, expandedState, 1))
                // The view model is compared by instance, the other inputs by equality.
                val rememberedAction2 = remember(chatListViewModel, chat, expandedState) {
                    DeferredAction2(chatListViewModel, chat, listState, expandedState, 1)
                }
                DropdownMenuItem(pinLabel as @Composable () -> Unit, rememberedAction2)

                val muteLabel = ComposableKeys.muteKey
                val rememberedAction3 = remember(chat) { DeferredAction2(chat, listState, onPin, onMute, 2) }
                DropdownMenuItem(muteLabel, rememberedAction3)

                val unpinLabel = ComposableKeys.unpinKey
                val rememberedAction4 = remember(chat) {
                    {
                        // This is the same close step, after which the chat is stored in
                        // menuTarget rather than passed to a callback.
                        listState.value = null
                        menuTarget.value = chat
                    }
                }
                DropdownMenuItem(unpinLabel, rememberedAction4)
            }
        }
        return Unit
    }
}
