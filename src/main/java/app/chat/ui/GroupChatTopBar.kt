/*
 * Renders the group chat's app bar and shares its MutableState holders with the caller, which
 * reads the dialog flags and the search state. Every menu entry first closes the menu and then
 * runs its action. Several actions reset or prefill a holder before raising their dialog's flag,
 * so each dialog opens in a fresh state. The search icon writes searchVisible and searchQuery,
 * which GroupChatBody reads to show the field and filter the list.
 */
package app.chat.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import chat.model.ChatGroup
import chat.model.GroupMember

/**
 * The group chat's top bar: back, the group title with its member count, the search toggle and
 * the group menu. Each menu entry only sets the flag of the dialog that MainContent shows for it
 * (rename, members, add, remove, leave) or starts the picture picker.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupChatTopBar(
    group: ChatGroup?,
    members: List<GroupMember>,
    unlocked: Boolean,
    onBack: () -> Unit,
    searchVisible: MutableState<Boolean>,
    searchQuery: MutableState<String>,
    menuExpanded: MutableState<Boolean>,
    pictureLauncher: ManagedActivityResultLauncher<String, Uri?>,
    renameText: MutableState<String>,
    renameOpen: MutableState<Boolean>,
    membersOpen: MutableState<Boolean>,
    removeSelection: MutableState<Set<String>>,
    removeOpen: MutableState<Boolean>,
    addSelection: MutableState<Set<String>>,
    addOpen: MutableState<Boolean>,
    leaveOpen: MutableState<Boolean>,
) {
    TopAppBar(
        title = {
            Column {
                Text(group?.title ?: LocalizedText.select("Group", "Skupina"))
                // The count is simply the size of the list passed in, so it reads 0 until the
                // members are loaded.
                Text(
                    "${members.size} " + LocalizedText.select("members", "članov"),
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        },
        navigationIcon = {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
        },
        actions = {
            // Searching reads the decrypted texts, so it is offered only once the group is unlocked.
            if (unlocked) {
                // The flag is flipped first and then read again: turning search off also clears
                // the query, so the body shows all messages again.
                IconButton(onClick = {
                    searchVisible.value = !searchVisible.value
                    if (!searchVisible.value) searchQuery.value = ""
                }) { Icon(Icons.Filled.Search, "Search in group") }
            }
            Box {
                IconButton(onClick = { menuExpanded.value = true }) { Icon(Icons.Filled.MoreVert, "Group settings") }
                // Tapping outside the menu dismisses it by clearing the same flag the MoreVert
                // button sets.
                DropdownMenu(expanded = menuExpanded.value, onDismissRequest = { menuExpanded.value = false }) {
                    // The helper returns a composable lambda rather than drawing directly, so each
                    // call below ends with () to run it inside the menu's content. Its click
                    // handler closes the menu before the action runs.
                    fun item(label: String, action: () -> Unit) = @Composable {
                        DropdownMenuItem(text = { Text(label) }, onClick = { menuExpanded.value = false; action() })
                    }
                    item(LocalizedText.select("Rename group", "Preimenuj skupino")) {
                        // The field is prefilled with the current title, or left empty while the
                        // group is not loaded.
                        renameText.value = group?.title ?: ""
                        renameOpen.value = true
                    }()
                    // The picker is limited to image MIME types; the chosen Uri goes to the
                    // caller's launcher callback.
                    item(LocalizedText.select("Change picture", "Zamenjaj sliko")) { pictureLauncher.launch("image/*") }()
                    item(LocalizedText.select("Members", "Člani")) { membersOpen.value = true }()
                    item(LocalizedText.select("Add members", "Dodaj člane")) {
                        // The selection is cleared so that reopening the add dialog does not keep
                        // earlier picks.
                        addSelection.value = emptySet()
                        addOpen.value = true
                    }()
                    item(LocalizedText.select("Remove members", "Odstrani člane")) {
                        // The selection is cleared for the same reason before the remove dialog
                        // opens.
                        removeSelection.value = emptySet()
                        removeOpen.value = true
                    }()
                    item(LocalizedText.select("Leave group", "Zapusti skupino")) { leaveOpen.value = true }()
                }
            }
        },
    )
}
