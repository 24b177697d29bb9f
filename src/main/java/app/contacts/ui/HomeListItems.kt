/*
 * Draws the home list's invite and group rows. InviteItemList connects a PairingRequestCard to two
 * shared MutableStates: actionDialog holds the id of the invite whose menu is open (null when none
 * is open), and selectedInviteId holds the invite opened for details. InvitesSection flips a
 * Boolean expansion flag. GroupAvatar and GroupHeadline draw a group's picture and title from the
 * group, the pinned-key set and the unread map.
 */
package app.contacts.ui

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Group
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import app.chat.ui.LocalizedText
import app.chat.ui.PairingRequestCard
import app.chat2.InvitesViewModel
import app.chat2.removeInvite
import chat.model.ChatGroup
import chat.model.ChatInvite
import kotlinx.coroutines.launch

/** The invite rows of one section; [kind] 2 (sent and pending) withdraws instead of removing. */
@Composable
fun InviteItemList(
    invite: ChatInvite,
    viewModel: InvitesViewModel,
    onReply: (Any?) -> Unit,
    selectedInviteId: MutableState<*>,
    actionDialog: MutableState<*>,
    kind: Int,
) {
    // The states arrive star-projected, so they are cast to writable ones. The caller must pass
    // states that accept these values: an invite id or null in one, and a ChatInvite in the other.
    @Suppress("UNCHECKED_CAST")
    val menuState = actionDialog as MutableState<Any?>
    @Suppress("UNCHECKED_CAST")
    val selected = selectedInviteId as MutableState<Any?>
    // A card counts as open when actionDialog holds this invite's id, so one shared state opens at
    // most one card's menu. The remember keys rebuild a callback only when the invite or view
    // model it captures changes. The dismiss setter is built once.
    PairingRequestCard(
        invite = invite,
        menuOpen = menuState.value == invite.id,
        onOpenMenu = remember(invite) { { menuState.value = invite.id } },
        onDismissMenu = remember { StateSetter(menuState, 4) as () -> Unit },
        onAccept = remember(viewModel, invite) { InviteActionHandler(viewModel, invite, menuState, 1) },
        onDecline = remember(viewModel, invite) { InviteActionHandler(viewModel, invite, menuState, 2) },
        onOpenGroup = remember(invite, onReply) {
            {
                // The menu is closed first, and then the invite's groupId is handed to onReply.
                menuState.value = null
                onReply(invite.groupId)
            }
        },
        onRemove = remember<() -> Unit>(viewModel, invite) {
            // kind is not a remember key. The choice between withdrawing and removing is therefore
            // fixed by the kind seen when viewModel or invite last changed.
            if (kind == 2) {
                InviteActionHandler(viewModel, invite, menuState, 0)
            } else {
                {
                    menuState.value = null
                    // The removal runs in the view model's scope, so it is not cancelled with this
                    // composition. The menu closes before the deletion finishes.
                    viewModel.viewModelScope.launch { viewModel.removeInvite(invite.id) }
                    Unit
                }
            }
        },
        onOpen = remember(invite) { { selected.value = invite } },
    )
}

/** The header of the invites: their count, and a tap folds or unfolds the sections. */
@Composable
fun InvitesSection(sectionsExpanded: MutableState<*>, invites: MutableState<*>) {
    @Suppress("UNCHECKED_CAST")
    val expanded = sectionsExpanded as MutableState<Any?>
    // The invites state must hold a List, and the header counts every entry. For example, three
    // invites give "Invites (3)".
    val count = (invites.value as List<*>).size
    // expanded must hold a Boolean, or the cast throws. A tap flips it, and the icon below follows
    // the new value on recomposition.
    Row(
        Modifier.fillMaxWidth().clickable { expanded.value = !(expanded.value as Boolean) }
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            LocalizedText.pick("Invites", "Povabila") + " ($count)",
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
        )
        Icon(if (expanded.value as Boolean) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore, null)
    }
}

/** A group avatar: the stored picture, else the group icon. */
@Composable
fun GroupAvatar(group: ChatGroup) {
    // Decoding is keyed on the Base64 text, so it reruns only when the avatar changes, not on
    // every recomposition.
    val bitmap = remember(group.avatarBase64) {
        group.avatarBase64?.let { b64 ->
            runCatching {
                // runCatching turns malformed Base64 into null. decodeByteArray returns null for
                // bytes that are not an image. In either case the group icon is drawn instead.
                val bytes = Base64.decode(b64, Base64.DEFAULT)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            }.getOrNull()
        }
    }
    if (bitmap != null) {
        Image(bitmap, null, Modifier.size(40.dp).clip(CircleShape), contentScale = ContentScale.Crop)
    } else {
        Icon(Icons.Filled.Group, null, Modifier.size(40.dp))
    }
}

/** A group's title; pinned groups carry the pin. */
@Composable
fun GroupHeadline(group: ChatGroup, pinnedKeys: MutableState<Set<String>>, unreadByGroup: MutableState<*>) {
    // A group missing from the unread map counts as 0 unread. The map's values must be Int.
    val unread = ((unreadByGroup.value as Map<*, *>)[group.id] as Int?) ?: 0
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Group keys in the pinned set carry a "g:" prefix. A group with id abc is pinned when the
        // set holds "g:abc".
        if (pinnedKeys.value.contains("g:${group.id}")) {
            Icon(Icons.Filled.PushPin, null, Modifier.size(16.dp))
        }
        // Any unread count above zero makes the title bold.
        Text(group.title, fontWeight = if (unread > 0) FontWeight.Bold else FontWeight.Normal)
    }
}
