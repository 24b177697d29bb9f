/*
 * Renders one row of a lazy contacts list, picked by index from a list of pairs where a non-null
 * contact wins over a non-null group and a pair with both null shows nothing. Contact rows get a
 * set of remembered callbacks that mostly write to shared MutableState holders (active id, draft
 * label and text, sortOrder, filterMode, editMode), which other code is left to read. Group rows
 * become a clickable ListItem whose pieces take the group, the menu callback and several of the
 * same state holders. invoke must run inside composition within a lazy list item.
 */
package app.contacts.ui

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import app.call.CallController
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.internal.rememberComposableLambda
import chat.model.ChatGroup
import chat.model.Contact
import app.chat.ui.ConversationScreen
import app.chat2.ChatListViewModel

// Item content for the contacts list: each entry is either a contact row or a group list item.
class ContactRowContent(
    val items: List<Pair<Contact?, ChatGroup?>>,
    val repository: ChatListViewModel,
    val onContactClick: (Any?) -> Unit,
    val pinnedKeys: MutableState<Set<String>>,
    val onContactLongClick: ActivityResultLauncher<String>,
    val context: Context,
    val navigator: CallController,
    val onNoteClick: ActivityResultLauncher<String>,
    val onMenuAction: (Any?) -> Unit,
    val unreadCounts: MutableState<Map<String, Int>>,
    val lastSyncTime: MutableState<*>,
    val activeContactId: MutableState<Any?>,
    val draftText: MutableState<Any?>,
    val draftLabel: MutableState<Any?>,
    val sortOrder: MutableState<Any?>,
    val filterMode: MutableState<Any?>,
    val selectedTab: MutableState<*>,
    val editMode: MutableState<Any?>,
    val noteCount: MutableState<*>,
    val noteTitle: MutableState<Any?>,
    val isExpanded: MutableState<Any?>,
    val scrollPosition: MutableState<Any?>,
    val hasError: MutableState<Any?>,
) {

    @Composable
    fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the list lookup throws.
        val item = items[index]
        val contact = item.first
        val activeGroup = item.second
        if (contact != null) {
            // A contact with no entry in the map shows 0 unread.
            val unread = unreadCounts.value[contact.id] ?: 0
            val presence = repository.contactPresence(contact)
            val profileName = contact.displayName
            val syncAgo = lastSyncTime.value
            // Pinned contacts are stored with a "c:" prefix, so id "42" is checked as "c:42"; the
            // pin toggle below uses the same key.
            val isPinned = pinnedKeys.value.contains("c:${contact.id}")
            // The local notes chat is recognised by its id or by its display name.
            val isNotes = contact.id == "notes-local"
                    || contact.displayName == "notes-local"
            val isActive = activeContactId.value == contact.id
            // Keyed on contact, so a new lambda is made only when this row's contact changes; the
            // state write happens at click time.
            val onClick = remember<() -> Unit>(contact) { { activeContactId.value = contact.id } }
            // Has no keys because it captures no contact; it only clears the active id.
            val onLongClick = remember<() -> Unit> { { activeContactId.value = null } }
            val onMenu = remember<() -> Unit>(onContactClick, contact) { { onContactClick(contact) } }
            // The new pin value is read from the set at click time: if "c:42" is present,
            // setPinned gets false, otherwise true.
            val onTogglePin = remember<() -> Unit>(repository, contact, pinnedKeys) {
                {
                    activeContactId.value = null
                    repository.setPinned(contact, !pinnedKeys.value.contains("c:${contact.id}"))
                }
            }
            // The contact id goes into draftLabel and the current name into draftText, after the
            // active id is cleared.
            val onRename = remember<() -> Unit>(contact) {
                {
                    activeContactId.value = null
                    draftLabel.value = contact.id
                    draftText.value = contact.displayName
                }
            }
            val onPickImage = remember<() -> Unit>(contact, onContactLongClick) {
                {
                    activeContactId.value = null
                    // The id is stored in sortOrder before the image picker is launched, so it is
                    // set when the picker returns.
                    sortOrder.value = contact.id
                    onContactLongClick.launch("image/*")
                }
            }
            // The whole contact object is stored in filterMode, not just its id.
            val onDelete = remember<() -> Unit>(contact) {
                {
                    activeContactId.value = null
                    filterMode.value = contact
                }
            }
            // The voice and video callbacks differ only in the last argument, false here and true
            // below; selectedTab is passed as the state holder itself.
            val onVoiceCall = remember<() -> Unit>(context, navigator, onNoteClick, contact) {
                { navigator.startCall(context, contact, onNoteClick, selectedTab, false) }
            }
            val onVideoCall = remember<() -> Unit>(context, navigator, onNoteClick, contact) {
                { navigator.startCall(context, contact, onNoteClick, selectedTab, true) }
            }
            // Unlike the other actions, this sets the active id to the contact rather than
            // clearing it, and turns editMode on.
            val onEdit = remember<() -> Unit>(contact) {
                {
                    activeContactId.value = contact.id
                    editMode.value = true
                }
            }
            // The arguments after onMenuClick are positional, so their order must match
            // ConversationScreen's parameter order.
            ConversationScreen(
                contact = contact,
                unread = unread,
                presence = presence,
                profileName = profileName,
                lastSyncTime = syncAgo,
                isPinned = isPinned,
                isNotesChat = isNotes,
                isActive = isActive,
                onClick = onClick,
                onLongClick = onLongClick,
                onMenuClick = onMenu,
                onTogglePin,
                onRename,
                onPickImage,
                onDelete,
                onVoiceCall,
                onVideoCall,
                onEdit,
            )
        } else if (activeGroup != null) {
            // A click on a group row passes the group itself to onMenuAction.
            val onClick = remember<() -> Unit>(onMenuAction, activeGroup) { { onMenuAction(activeGroup) } }
            ListItem(
                headlineContent = { GroupHeadline(activeGroup, pinnedKeys, noteCount) },
                modifier = Modifier.clickable(onClick = onClick),
                supportingContent = rememberComposableLambda(-1, true, ChatMenuLabel(activeGroup, noteCount, 0)) as @Composable () -> Unit,
                leadingContent = { GroupAvatar(activeGroup) },
                trailingContent = rememberComposableLambda(
                    -2,
                    true,
                    ChatMenuHost(
                        activeGroup,
                        onMenuAction,
                        repository,
                        noteTitle,
                        pinnedKeys as MutableState<Any?>,
                        isExpanded,
                        scrollPosition,
                        hasError,
                    )
                ) as @Composable () -> Unit,
            )
        }
    }
}
