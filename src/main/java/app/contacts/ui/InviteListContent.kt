/*
 * Fills a lazy list in three parts: an invites block, a merged list of contacts and groups, and
 * trailing cards. The invites block appears only when the invite list is non-empty, and its
 * sections appear only while sectionsExpanded is true. Invites are split by direction and status,
 * and each section gets a fixed-key header and rows keyed by invite id. Contacts and groups are
 * merged, pinned ones first, and one ContactRowContent draws them all. An update card follows when
 * one is present, and a footer ends the list.
 */
package app.contacts.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.composableLambdaInstance
import app.call.CallController
import app.chat2.ChatListViewModel
import app.chat2.InvitesViewModel
import app.update.AppUpdateInfo
import chat.model.ChatGroup
import chat.model.ChatInvite
import chat.model.Contact

class InviteListContent(
    val viewModel: InvitesViewModel,
    val invites: MutableState<List<*>>,
    val sectionsExpanded: MutableState<Any?>,
    val onReply: (Any?) -> Unit,
    val selectedInviteId: MutableState<Any?>,
    val actionDialog: MutableState<Any?>,
    val groups: List<Contact>,
    val pinnedGroups: List<ChatGroup>,
    val sortOrder: MutableState<Set<String>>,
    val chatNames: ChatListViewModel,
    val onOpenChat: (Any?) -> Unit,
    val actionLauncher: ManagedActivityResultLauncher<String, *>,
    val context: Context,
    val inviteLauncher: CallController,
    val snackbarState: ManagedActivityResultLauncher<String, *>,
    val menuExpanded: MutableState<Map<String, Int>>,
    val menuTarget: MutableState<Any?>,
    val muteState: MutableState<Any?>,
    val searchQuery: MutableState<Any?>,
    val unreadCounts: MutableState<Any?>,
    val pinnedIds: MutableState<Any?>,
    val selectedChat: MutableState<Any?>,
    val typingState: MutableState<Any?>,
    val avatarState: MutableState<Any?>,
    val loadingState: MutableState<Map<String, Int>>,
    val errorState: MutableState<Any?>,
    val refreshing: MutableState<Any?>,
    val rowMenuState: MutableState<Any?>,
    val rowDialogState: MutableState<Any?>,
    val currentUser: MutableState<Any?>,
    val onDismiss: () -> Unit,
) : (Any?) -> Any? {
    override fun invoke(o: Any?): Any? {
        val scope = o as LazyListScope
        // With an empty invite list, neither the InvitesSection header nor any section is added.
        if ((invites.value as List<*>).isNotEmpty()) {
            scope.item(content = { InvitesSection(sectionsExpanded, invites) })
            if (sectionsExpanded.value as Boolean) {
                // Invites waiting for the user, invites sent and still open, and answered ones
                val pendingIn = (invites.value as List<ChatInvite>).filterTo(ArrayList()) { it.direction == "RECEIVED" && it.status == "PENDING" }
                val pendingOut = (invites.value as List<ChatInvite>).filterTo(ArrayList()) { it.direction == "SENT" && it.status == "PENDING" }
                // The three filters never overlap, because the first two differ in direction and
                // the third excludes PENDING, so an invite id keys at most one row. A PENDING
                // invite with any other direction appears in no section.
                val closed = (invites.value as List<ChatInvite>).filterTo(ArrayList()) { it.status != "PENDING" }
                if (pendingIn.isNotEmpty()) {
                    // Header kind 1 gives the "Waiting for you" title with the count. The rows use
                    // invite ids as keys, which a lazy list requires to be unique.
                    scope.item("inv-sec-pending-in", content = composableLambdaInstance(1009526856, true, InviteSectionHeader(1, pendingIn)).asComposable<@Composable LazyItemScope.() -> Unit>())
                    scope.items(
                        pendingIn.size,
                        { index -> pendingIn[index].id },
                    ) { index -> InviteItemList(pendingIn[index], viewModel, onReply, selectedInviteId, actionDialog, 1) }
                }
                if (pendingOut.isNotEmpty()) {
                    // Kind 2 falls to the header's last branch, "Sent – waiting".
                    scope.item("inv-sec-pending-out", content = composableLambdaInstance(1799115377, true, InviteSectionHeader(2, pendingOut)).asComposable<@Composable LazyItemScope.() -> Unit>())
                    scope.items(
                        pendingOut.size,
                        { index -> pendingOut[index].id },
                    ) { index -> InviteItemList(pendingOut[index], viewModel, onReply, selectedInviteId, actionDialog, 2) }
                }
                if (closed.isNotEmpty()) {
                    // Kind 0 gives the title "Accepted / declined", and this section holds
                    // answered invites of both directions.
                    scope.item("inv-sec-closed", content = composableLambdaInstance(533238992, true, InviteSectionHeader(0, closed)).asComposable<@Composable LazyItemScope.() -> Unit>())
                    scope.items(
                        closed.size,
                        { index -> closed[index].id },
                    ) { index -> InviteItemList(closed[index], viewModel, onReply, selectedInviteId, actionDialog, 0) }
                }
            }
        }
        // Direct chats and groups share one list, ordered by the selected sort key
        val combined = buildList<Pair<Contact?, ChatGroup?>> {
            for (contact in groups) {
                add(Pair(contact, null))
            }
            for (group in pinnedGroups) {
                add(Pair(null, group))
            }
        }
        // sortedWith is stable, so pairs the comparator ranks equal keep contacts ahead of groups,
        // each in input order.
        // Pinned entries ("c:" contact ids, "g:" group ids) come first.
        val sortedCombined = combined.sortedWith(compareBy { pair ->
            val pinKey = pair.first?.let { "c:${it.id}" } ?: "g:${pair.second?.id}"
            // Example: contacts A and B, then group G, with G's "g:" key in sortOrder, come out as
            // G, A, B. G ranks 0, and the stable sort keeps A ahead of B.
            if (sortOrder.value.contains(pinKey)) 0 else 1
        })
        // One row renderer is built on each pass and serves every merged row. It receives the
        // sorted list and, for each row, the row's index.
        val rowContent = ContactRowContent(
            sortedCombined, chatNames, onOpenChat, sortOrder, actionLauncher, context, inviteLauncher,
            snackbarState, onReply, menuExpanded, menuTarget, muteState, searchQuery, unreadCounts, pinnedIds,
            selectedChat, typingState, avatarState, loadingState, errorState, refreshing, rowMenuState,
            rowDialogState
        )
        // Rows are keyed with the same "c:" and "g:" forms used for pinning. They get content type
        // 0 for contacts and 1 for groups, so compositions are reused only between rows of the
        // same type.
        scope.items(
            sortedCombined.size,
            { index -> sortedCombined[index].let { it.first?.let { c -> "c:${c.id}" } ?: "g:${it.second?.id}" } },
            { index -> if (sortedCombined[index].first != null) 0 else 1 },
        ) { index -> rowContent.invoke(this, index) }
        // The update card appears only when currentUser holds a non-null value, which is read as
        // an AppUpdateInfo.
        val update = currentUser.value as AppUpdateInfo?
        if (update != null) {
            // The arguments follow InviteCardContent kind 0: the update as title, onDismiss as
            // subtitle and chatNames as icon.
            scope.item(content = composableLambdaInstance(1765519101, true, InviteCardContent(update, onDismiss, chatNames, 0)).asComposable<@Composable LazyItemScope.() -> Unit>())
        }
        scope.item(content = ComposableKeys.listFooter)
        return Unit
    }
}
