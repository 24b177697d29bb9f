/*
 * Click handlers for the contacts UI that act on a ChatListViewModel and a Compose MutableState,
 * then reset that state. ContactsActions wraps one of the three handlers as a no-argument
 * function, chosen by an integer kind. The state is passed untyped and cast to the type the chosen
 * handler expects.
 */
package app.contacts.ui

import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.chat2.ChatListViewModel
import chat.model.Contact
import kotlinx.coroutines.launch

fun acceptPrompt(
    host: ChatListViewModel,
    dismissed: MutableState<Boolean>
) {
    host.savePromptVersion()
    dismissed.value = false
}

fun deleteSelectedContact(
    host: ChatListViewModel,
    selectedContact: MutableState<Contact?>
) {
    val contact = selectedContact.value
    if (contact != null) {
        // The id is read before the launch, so the coroutine still deletes the right contact after
        // the state is cleared below.
        val id = contact.id
        host.viewModelScope.launch {
            host.deleteContact(id)
        }
    }
    // The selection is cleared even when nothing was selected.
    selectedContact.value = null
}

fun acknowledgeIdentityNotice(
    host: ChatListViewModel,
    dismissed: MutableState<Boolean>
) {
    // Mode 0 is Context.MODE_PRIVATE, and apply() writes the flag in the background without
    // blocking.
    host.appContext.getSharedPreferences("identity_notice", 0).edit().putBoolean("acked", true).apply()
    dismissed.value = false
}

/**
 * The buttons of the home prompts: kind 0 accepts the battery prompt, kind 1 deletes the selected
 * contact, any other kind acknowledges the identity notice.
 */
@Suppress("UNCHECKED_CAST")
class ContactsActions(
    private val host: ChatListViewModel,
    private val state: MutableState<*>,
    private val kind: Int,
) : () -> Unit {
    /**
     * The state-first constructor always builds kind 0.
     */
    constructor(state: MutableState<*>, host: ChatListViewModel) : this(host, state, 0)

    override fun invoke() {
        when (kind) {
            // Each branch's cast is unchecked, so a state of the wrong type fails only later, when
            // a value is read or written.
            0 -> acceptPrompt(host, state as MutableState<Boolean>)
            1 -> deleteSelectedContact(host, state as MutableState<Contact?>)
            else -> acknowledgeIdentityNotice(host, state as MutableState<Boolean>)
        }
    }
}
