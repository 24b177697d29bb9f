package app.contacts.ui

import android.content.Context
import app.chat.ChatController
import app.chat2.ChatListViewModel
import app.chat2.InvitesViewModel
import app.contacts.ui.InviteSelectionComparator
import app.keys.ItemKeyLambda
import app.lists.ItemContentType
import app.chat.ui2.ListIndexLambda
import app.settings.IndexedContentType
import app.update.AppUpdateInfo
import chat.model.ChatGroup
import chat.model.ChatInvite
import chat.model.Contact

class InviteListContent(
    val viewModel: InvitesViewModel,
    val invites: t0.U_2,
    val sectionsExpanded: t0.U_2,
    val onReply: b5.c_2,
    val selectedInviteId: t0.U_2,
    val actionDialog: t0.U_2,
    val groups: List<Contact>,
    val pinnedGroups: List<ChatGroup>,
    val sortOrder: t0.U_2,
    val chatNames: ChatListViewModel,
    val onOpenChat: b5.c_2,
    val actionLauncher: d.h_2,
    val context: Context,
    val inviteLauncher: ChatController,
    val snackbarState: d.h_2,
    val menuExpanded: t0.U_2,
    val menuTarget: t0.U_2,
    val muteState: t0.U_2,
    val searchQuery: t0.U_2,
    val unreadCounts: t0.U_2,
    val pinnedIds: t0.U_2,
    val selectedChat: t0.U_2,
    val typingState: t0.U_2,
    val avatarState: t0.U_2,
    val loadingState: t0.U_2,
    val errorState: t0.U_2,
    val refreshing: t0.U_2,
    val rowMenuState: t0.U_2,
    val rowDialogState: t0.U_2,
    val currentUser: t0.U_2,
    val onDismiss: b5.a_2,
) : b5.c_2 {
    /**
     * Items are emitted in a fixed order: the invites header, the expanded invite sections, every
     * chat row, the update card if there is one, and the footer, which always comes last.
     */
    override fun invoke(o: Any?): Any? {
        val scope = o as d0.g_2
        // With no invites, neither the header nor any section is emitted, even when
        // sectionsExpanded is true.
        if ((invites.value as List<*>).isNotEmpty()) {
            d0.g_2.a(scope, null, B0.c_2(-1301675906, InvitesSection(sectionsExpanded, invites, 0), true), 3)
            if (sectionsExpanded.value as Boolean) {
                // Invites waiting for the user, invites sent and still open, and answered ones
                val pendingIn = (invites.value as List<ChatInvite>).filterTo(ArrayList()) { it.direction == "RECEIVED" && it.status == "PENDING" }
                // An invite goes into at most one list. A PENDING invite whose direction is
                // neither RECEIVED nor SENT appears in none of them. Each list keeps the order of
                // invites.value.
                val pendingOut = (invites.value as List<ChatInvite>).filterTo(ArrayList()) { it.direction == "SENT" && it.status == "PENDING" }
                val closed = (invites.value as List<ChatInvite>).filterTo(ArrayList()) { it.status != "PENDING" }
                // A section is emitted only when its list is non-empty, so a header never shows
                // "(0)".
                if (pendingIn.isNotEmpty()) {
                    d0.g_2.a(scope, "inv-sec-pending-in", B0.c_2(1009526856, InviteSectionHeader(1, pendingIn), true), 2)
                    val key = ItemKeyLambda(12)
                    scope.b(
                        pendingIn.size,
                        ListIndexLambda(key, 3, pendingIn),
                        ItemContentType(6, pendingIn),
                        B0.c_2(-632812321, InviteItemList(pendingIn, viewModel, onReply, selectedInviteId, actionDialog, 1), true)
                    )
                }
                if (pendingOut.isNotEmpty()) {
                    d0.g_2.a(scope, "inv-sec-pending-out", B0.c_2(1799115377, InviteSectionHeader(2, pendingOut), true), 2)
                    val key = ItemKeyLambda(13)
                    scope.b(
                        pendingOut.size,
                        ListIndexLambda(key, 4, pendingOut),
                        ItemContentType(7, pendingOut),
                        B0.c_2(-632812321, InviteItemList(pendingOut, viewModel, onReply, selectedInviteId, actionDialog, 2), true)
                    )
                }
                if (closed.isNotEmpty()) {
                    d0.g_2.a(scope, "inv-sec-closed", B0.c_2(533238992, InviteSectionHeader(0, closed), true), 2)
                    val key = ItemKeyLambda(14)
                    scope.b(
                        closed.size,
                        ListIndexLambda(key, 1, closed),
                        ItemContentType(5, closed),
                        B0.c_2(-632812321, InviteItemList(closed, viewModel, onReply, selectedInviteId, actionDialog, 0), true)
                    )
                }
            }
        }
        // Direct chats and groups share one list, ordered by the selected sort key
        val combined = buildList<Pair<Contact?, ChatGroup?>> {
            // Every pair has exactly one non-null side: contacts on the left, groups on the right.
            for (contact in groups) {
                add(Pair(contact, null))
            }
            for (group in pinnedGroups) {
                add(Pair(null, group))
            }
        }
        // sortedWith is stable, so pairs the comparator ranks equal keep contacts ahead of groups,
        // each in input order.
        val sortedCombined = combined.sortedWith(InviteSelectionComparator(ChatSortKey(sortOrder, 2), 7))
        val key = ItemKeyLambda(15)
        scope.b(
            sortedCombined.size,
            ListIndexLambda(key, 2, sortedCombined),
            IndexedContentType(2, sortedCombined),
            B0.c_2(
                -632812321,
                ContactRowContent(
                    sortedCombined, chatNames, onOpenChat, sortOrder, actionLauncher, context, inviteLauncher,
                    snackbarState, onReply, menuExpanded, menuTarget, muteState, searchQuery, unreadCounts, pinnedIds,
                    selectedChat, typingState, avatarState, loadingState, errorState, refreshing, rowMenuState,
                    rowDialogState
                ),
                true
            )
        )
        // The update card shows only for a non-null value. Any non-null value must be an
        // AppUpdateInfo, or the cast throws.
        val update = currentUser.value as AppUpdateInfo?
        if (update != null) {
            // InviteCardContent kind 0 takes update, dismiss callback and view model in this
            // order.
            d0.g_2.a(scope, null, B0.c_2(1765519101, InviteCardContent(update, onDismiss, chatNames, 0), true), 3)
        }
        d0.g_2.a(scope, null, ComposableKeys.listFooter, 3)
        return Unit
    }
}
