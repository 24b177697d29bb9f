/*
 * No-argument callback whose kind selects one deferred step: finishing a WebRTC offer, or a
 * chat-list action on Compose state. The four constructor slots are untyped and reused per kind,
 * so each branch casts them to the types it needs. Passing objects of other types for a kind
 * throws ClassCastException only when invoke runs. Every UI branch first clears a sheet or forward
 * state, then acts.
 */
package app.rtc

import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import app.chat2.ChatListViewModel
import chat.model.ChatGroup
import chat.model.Contact
import org.webrtc.PeerConnection

internal class DeferredAction2(
    private val local: Any?,
    private val remote: Any?,
    private val desc2: Any?,
    private val pc2: Any?,
    private val kind: Int,
) : (() -> Unit) {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Kind 0 passes the waiting continuation, the PeerConnection and the target id to
                // PeerConnectionManager.finishOffer.
                val pending = local as kotlinx.coroutines.CancellableContinuation<Result<ManualSignalPayload>>
                val desc = desc2 as PeerConnection
                val target2 = pc2 as String
                val pm2 = remote as PeerConnectionManager
                pm2.finishOffer(target2, pending, desc)
            }
            1 -> {
                val forwardState = desc2 as MutableState<Any?>
                forwardState.value = null
                val group = remote as ChatGroup
                val pinnedChats = pc2 as MutableState<Set<String>>
                // The new pin value is the inverse of current membership under "g:<id>": a pinned
                // group is unpinned, an unpinned one is pinned.
                val checked = !(pinnedChats.value)
                    .contains("g:${group.id}")
                (local as ChatListViewModel).pinnedChatsStore.setPinned("g:${group.id}", checked)
            }
            2 -> {
                // Kind 2 closes the pin sheet and opens rename for the group, prefilling the text
                // with its current title.
                val pinSheet = remote as MutableState<Any?>
                pinSheet.value = null
                val renameGroup = desc2 as MutableState<ChatGroup?>
                val group = local as ChatGroup
                renameGroup.value = group
                val renameText = pc2 as MutableState<String>
                renameText.value = group.title
            }
            3 -> {
                val forwardState = desc2 as MutableState<Any?>
                forwardState.value = null
                // Same toggle as kind 1, but keyed "c:<id>" for a contact.
                val contact = remote as Contact
                (local as ChatListViewModel).pinnedChatsStore.setPinned("c:${contact.id}",
                    !((pc2 as MutableState<Set<String>>).value).contains("c:${contact.id}"))
            }
            4 -> {
                // Kind 4 opens rename for the contact, prefilling its displayName.
                val pinSheet = remote as MutableState<Any?>
                pinSheet.value = null
                val renameContact = desc2 as MutableState<Contact?>
                val contact = local as Contact
                renameContact.value = contact
                val renameText = pc2 as MutableState<String>
                renameText.value = contact.displayName
            }
            else -> {
                val forwardState = desc2 as MutableState<Any?>
                forwardState.value = null
                val pendingScanToAdd = pc2 as MutableState<String?>
                pendingScanToAdd.value = (local as Contact).id
                val pickQr = remote as ActivityResultLauncher<String>
                pickQr.launch("image/*")
            }
        }
    }

}
