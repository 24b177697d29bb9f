/*
 * Turns a dialog confirmation into a view-model action chosen by the action code. Code 0 renames
 * the group using the String in titleState, and 1 removes the members whose ids are a Set in
 * titleState. Any other code sends the Uri in titleState with a caption read from
 * dialogVisibleState. Each caller must therefore store the type its code's cast expects.
 */
package app.chat.group

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.chat2.GroupChatViewModel
import app.chat2.RemoveMembersAction
import app.chat2.RenameGroupAction
import kotlinx.coroutines.launch

class DialogActions(
    private val viewModel: GroupChatViewModel,
    private val titleState: MutableState<Any?>,
    private val dialogVisibleState: MutableState<Any?>,
    private val action: Int,
) : () -> Unit {

    override fun invoke() {

        when (action) {

            /* ------------------------- RENAME GROUP ------------------------- */

            0 -> {

                val newTitle = titleState.value as String

                // The rename runs in viewModelScope, so the dialog can be hidden right away
                // without waiting for it.
                viewModel.viewModelScope.launch { RenameGroupAction(viewModel, newTitle)() }

                dialogVisibleState.value = false
            }

            /* ------------------------- REMOVE MEMBERS ------------------------ */

            1 -> {

                val selected = titleState.value as Set<*>

                // Each selected element is cast to String, and any other type throws when the list
                // is built.
                viewModel.viewModelScope.launch { RemoveMembersAction(viewModel, selected.map { it as String })() }

                dialogVisibleState.value = false

                // Clearing the selection means the next time the dialog opens, nothing is
                // preselected.
                titleState.value = emptySet<Any>()

            }

            /* ------------------- SEND ATTACHMENT CONFIRM -------------------- */

            else -> {

                val uri = titleState.value as Uri?

                val caption = dialogVisibleState.value as String?

                titleState.value = null

                // titleState is cleared before this check, so a null Uri still resets the state
                // and then sends nothing.
                val pending = uri ?: return

                viewModel.sendAttachment(
                    pending,
                    true,
                    caption
                )
            }

        }

    }

}
