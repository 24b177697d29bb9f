package app.contacts.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.chat2.ChatListViewModel
import app.chat2.InvitesViewModel
import app.filters.FilterClickHandler
import app.contacts.ui.StateSetter
import app.model.ChatItem
import app.model.Conversation

class ChatsScreen(
    val showHeader: Boolean,
    val viewModel: InvitesViewModel,
    val pendingItems: MutableState<List<*>>,
    val onItemClick: (Any?) -> Unit,
    val counts: MutableState<*>,
    val unreadCounts: MutableState<Map<String, Int>>,
    val sessionRepository: ChatListViewModel,
    val selectedIds: MutableState<*>,
    val onSelect: (Any?) -> Unit,
    val launcher: d.h_2<*, *>,
    val context: Context,
    val scope: L5.n_2,
    val pickLauncher: d.h_2<*, *>,
    val unreadByChat: MutableState<Map<String, Int>>,
    val searchQuery: MutableState<*>,
    val onRefresh: () -> Unit,
    val titleState: MutableState<String?>,
    val subtitle: String,
    val conversations: MutableState<List<Conversation>>,
    val chatItems: MutableState<List<ChatItem>>,
    val isSearchActive: MutableState<Boolean>,
    val selectedTab: MutableState<*>,
    val unreadOnly: MutableState<*>,
    val pinnedIds: MutableState<*>,
    val searchText: MutableState<String>,
    val mutedIds: MutableState<Set<String>>,
    val onLogout: () -> Unit,
    val onNewChat: MutableState<*>,
    val loadingState: MutableState<*>,
    val errorState: MutableState<*>,
    val sortOrder: MutableState<*>,
    val drafts: MutableState<*>,
    val archivedIds: MutableState<*>,
    val avatarUrls: MutableState<*>,
    val typingIds: MutableState<*>,
    val lastMessages: MutableState<*>,
    val presence: MutableState<*>,
    val selectionMode: MutableState<*>,
    val filterState: MutableState<*>,
    val badgeCounts: MutableState<*>,
    val timestamps: MutableState<*>,
    val drawContent: MutableState<*>,
) : (c0.M_2, t0.o_2, Int) -> Unit {
    override operator fun invoke(padding: c0.M_2, composer: t0.o_2, flags: Int) {
        val dirty = if (flags and 6 == 0) flags or (if (composer.f(padding)) 4 else 2) else flags
        // Nothing changed and the composer may skip this group.
        if (dirty and 0x13 == 18 && composer.C()) {
            composer.Q()
        } else {
            // Outer column filling the scaffold content area.
            val columnModifier = androidx.compose.foundation.layout.b_2.g(androidx.compose.foundation.layout.c_2.b, padding)
            val columnPolicy = c0.t_2.a(c0.l_2.c, F0.b_2.W, composer, 0)
            val columnKeyHash = composer.P
            val columnLocals = composer.m()
            val columnMaterialized = F0.a_2.d(columnModifier, composer)
            val columnFactory = e1.j.b
            composer.Z()
            if (composer.O) {
                composer.l(columnFactory)
            } else {
                composer.i0()
            }
            t0.d_2.T(e1.j.f, columnPolicy, composer)
            t0.d_2.T(e1.j.e, columnLocals, composer)
            val columnSetKeyHash = e1.j.g
            if (composer.O || composer.L() != columnKeyHash) {
                A.t_2.p(columnKeyHash, composer, columnKeyHash, columnSetKeyHash)
            }
            t0.d_2.T(e1.j.d, columnMaterialized, composer)

            val notice = titleState.value
            composer.V(-454963409)
            if (notice != null) {
                val noticeColors = q0.u1_2.h((composer.k(q0.Z_2.a) as q0.X_2).c, composer, 0)
                q0.u1_2.c(
                    androidx.compose.foundation.layout.b_2.i(androidx.compose.foundation.layout.c_2.a, 12f, 6f),
                    null,
                    noticeColors,
                    null,
                    null,
                    B0.h_2.b(-836562929, NoticeCardContent(viewModel, 1, notice), composer),
                    composer,
                    196614
                )
            }
            composer.p(false)
            composer.V(-454917046)
            if (showHeader) {
                val warningColors = q0.u1_2.h(M0.J_2.d(4286205440L), composer, 6)
                q0.u1_2.c(
                    androidx.compose.foundation.layout.b_2.i(androidx.compose.foundation.layout.c_2.a, 12f, 8f),
                    null,
                    warningColors,
                    null,
                    null,
                    ChatsScreenSlots.warningContent,
                    composer,
                    196614
                )
            }
            composer.p(false)
            val subtitleColors = q0.u1_2.h((composer.k(q0.Z_2.a) as q0.X_2).h, composer, 0)
            val horizontalPadding = 12f
            val spacing = 8f
            val subtitleModifier = androidx.compose.foundation.layout.b_2.i(
                androidx.compose.foundation.layout.c_2.a,
                horizontalPadding,
                spacing
            )
            q0.u1_2.c(
                subtitleModifier,
                null,
                subtitleColors,
                null,
                null,
                B0.h_2.b(-106012883, SubtitleCardContent(subtitle, 1), composer),
                composer,
                196614
            )

            val unreadConversationCount = conversations.value.count { (unreadCounts.value[it.id] ?: 0) > 0 }
            val unreadChatCount = chatItems.value.count { (unreadByChat.value[it.id] ?: 0) > 0 }

            // Filter chip row.
            val rowVerticalPadding = 4f
            val rowModifier = androidx.compose.foundation.layout.b_2.i(
                androidx.compose.foundation.layout.c_2.a,
                horizontalPadding,
                rowVerticalPadding
            )
            val rowPolicy = c0.U_2.a(c0.i_2(spacing), F0.b_2.T, composer, 6)
            val rowKeyHash = composer.P
            val rowLocals = composer.m()
            val rowMaterialized = F0.a_2.d(rowModifier, composer)
            val rowFactory = e1.j.b
            composer.Z()
            if (composer.O) {
                composer.l(rowFactory)
            } else {
                composer.i0()
            }
            t0.d_2.T(e1.j.f, rowPolicy, composer)
            t0.d_2.T(e1.j.e, rowLocals, composer)
            val rowSetKeyHash = e1.j.g
            if (composer.O || composer.L() != rowKeyHash) {
                A.t_2.p(rowKeyHash, composer, rowKeyHash, rowSetKeyHash)
            }
            t0.d_2.T(e1.j.d, rowMaterialized, composer)
            val allSelected = !isSearchActive.value
            composer.V(1735263278)
            var showAllClick = composer.L()
            if (showAllClick === t0.l_2.a) {
                showAllClick = FilterClickHandler(isSearchActive, selectedTab, unreadOnly, pinnedIds, 1)
                composer.f0(showAllClick)
            }
            composer.p(false)
            q0.W_2.a(
                allSelected,
                showAllClick as () -> Unit,
                ChatsScreenSlots.allChipLabel,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                composer,
                432,
                0
            )
            val unreadSelected = isSearchActive.value
            composer.V(1735284117)
            var unreadClick = composer.L()
            if (unreadClick === t0.l_2.a) {
                unreadClick = StateAction(isSearchActive, 10)
                composer.f0(unreadClick)
            }
            composer.p(false)
            q0.W_2.a(
                unreadSelected,
                unreadClick as () -> Unit,
                B0.h_2.b(1166768529, UnreadChipLabel(unreadConversationCount, unreadChatCount), composer),
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                composer,
                432,
                0
            )
            composer.p(true)

            val searchValue = searchText.value
            val fieldModifier = androidx.compose.foundation.layout.b_2.i(
                androidx.compose.foundation.layout.c_2.a,
                horizontalPadding,
                rowVerticalPadding
            )
            composer.V(-454781009)
            var onSearchChange = composer.L()
            if (onSearchChange === t0.l_2.a) {
                onSearchChange = StateSetter(searchText, 11)
                composer.f0(onSearchChange)
            }
            composer.p(false)
            q0.g1.a(
                searchValue,
                onSearchChange as (String) -> Unit,
                fieldModifier,
                false,
                false,
                null,
                ChatsScreenSlots.searchLabel,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                null,
                null,
                true,
                0,
                0,
                null,
                null,
                null,
                composer,
                1573296,
                12582912,
                0,
                8257464
            )

            val query = searchText.value.trim().lowercase()
            val visibleConversations = conversations.value.filter { !mutedIds.value.contains(it.id) }
            val matchingConversations = visibleConversations.filter {
                query.isEmpty() ||
                    it.displayName.lowercase().contains(query) ||
                    it.username.lowercase().contains(query) ||
                    it.id.lowercase().contains(query)
            }
            var shownConversations: List<Conversation> =
                matchingConversations.sortedWith(O.a_2(ChatOrdering(counts, 0), 5))
            if (isSearchActive.value) {
                // The local notes entry stays visible even without unread messages.
                shownConversations = shownConversations.filter {
                    (unreadCounts.value[it.id] ?: 0) > 0 || it.id == "notes-local"
                }
            }
            val chatSource = if (isSearchActive.value) {
                chatItems.value.filter { (unreadByChat.value[it.id] ?: 0) > 0 }
            } else {
                chatItems.value
            }
            val matchingChats = chatSource.filter { query.isEmpty() || it.name.lowercase().contains(query) }
            val shownChats: List<ChatItem> = matchingChats.sortedWith(O.a_2(ChatOrdering(counts, 1), 6))

            if (shownConversations.isEmpty() && shownChats.isEmpty() && pendingItems.value.isEmpty()) {
                composer.V(-1211435718)
                val emptyModifier = F0.n_2.K
                // Centered box for the empty state.
                val boxModifier = c0.w_2.b().j(androidx.compose.foundation.layout.c_2.a)
                val boxPolicy = c0.p_2.e(F0.b_2.O, false)
                val boxKeyHash = composer.P
                val boxLocals = composer.m()
                val boxMaterialized = F0.a_2.d(boxModifier, composer)
                val nodeFactory = e1.j.b
                composer.Z()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.i0()
                }
                val setPolicy = e1.j.f
                t0.d_2.T(setPolicy, boxPolicy, composer)
                val setLocals = e1.j.e
                t0.d_2.T(setLocals, boxLocals, composer)
                val setKeyHash = e1.j.g
                if (composer.O || composer.L() != boxKeyHash) {
                    A.t_2.p(boxKeyHash, composer, boxKeyHash, setKeyHash)
                }
                val setModifier = e1.j.d
                t0.d_2.T(setModifier, boxMaterialized, composer)
                val emptyPolicy = c0.t_2.a(c0.l_2.c, F0.b_2.X, composer, 48)
                val emptyKeyHash = composer.P
                val emptyLocals = composer.m()
                val emptyMaterialized = F0.a_2.d(emptyModifier, composer)
                composer.Z()
                if (composer.O) {
                    composer.l(nodeFactory)
                } else {
                    composer.i0()
                }
                t0.d_2.T(setPolicy, emptyPolicy, composer)
                t0.d_2.T(setLocals, emptyLocals, composer)
                if (composer.O || composer.L() != emptyKeyHash) {
                    A.t_2.p(emptyKeyHash, composer, emptyKeyHash, setKeyHash)
                }
                t0.d_2.T(setModifier, emptyMaterialized, composer)
                Q3.l6_2.a(
                    Q3.T7.a(composer),
                    "Lumen Post",
                    androidx.compose.foundation.layout.c_2.j(emptyModifier, 72f),
                    null,
                    null,
                    0.0f,
                    null,
                    composer,
                    432,
                    120
                )
                c0.d_2.a(androidx.compose.foundation.layout.c_2.d(emptyModifier, 16f), composer)
                composer.V(-2021334653)
                val emptyTitle = if (isSearchActive.value) {
                    "No unread conversations"
                } else {
                    Q3.W7.a(2131689637, composer)
                }
                composer.p(false)
                val emptyTitleStyle = (composer.k(q0.d2_2.a) as q0.c2_2).j
                q0.V1_2.b(
                    emptyTitle,
                    null,
                    (composer.k(q0.Z_2.a) as q0.X_2).s,
                    0L,
                    null,
                    null,
                    null,
                    0L,
                    null,
                    null,
                    0L,
                    0,
                    false,
                    0,
                    0,
                    null,
                    emptyTitleStyle,
                    composer,
                    0,
                    0,
                    65530
                )
                composer.V(-2021322955)
                if (!isSearchActive.value) {
                    c0.d_2.a(androidx.compose.foundation.layout.c_2.d(emptyModifier, 24f), composer)
                    q0.u1_2.f(
                        onLogout,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ChatsScreenSlots.primaryButtonContent,
                        composer,
                        805306368,
                        510
                    )
                    c0.d_2.a(androidx.compose.foundation.layout.c_2.d(emptyModifier, spacing), composer)
                    composer.V(-2021312011)
                    var newChatClick = composer.L()
                    if (newChatClick === t0.l_2.a) {
                        newChatClick = StateAction(onNewChat, 11)
                        composer.f0(newChatClick)
                    }
                    composer.p(false)
                    q0.u1_2.g(
                        newChatClick as () -> Unit,
                        null,
                        false,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null,
                        ChatsScreenSlots.secondaryButtonContent,
                        composer,
                        805306374,
                        510
                    )
                }
                composer.p(false)
                composer.p(true)
                composer.p(true)
                composer.p(false)
            } else {
                composer.V(-1209299167)
                val listModifier = c0.w_2.b().j(androidx.compose.foundation.layout.c_2.a)
                val listPadding = androidx.compose.foundation.layout.b_2.c(spacing, 140f, 5)
                composer.V(-454644806)
                val invalid = composer.h(viewModel) or composer.f(pendingItems) or
                    composer.f(onItemClick) or composer.h(shownConversations) or composer.h(shownChats) or
                    composer.f(counts) or composer.f(unreadCounts) or
                    composer.h(sessionRepository) or
                    composer.f(selectedIds) or
                    composer.f(onSelect) or
                    composer.h(launcher) or
                    composer.h(context) or
                    composer.h(scope) or
                    composer.h(pickLauncher) or composer.f(unreadByChat) or
                    composer.f(searchQuery) or
                    composer.f(onRefresh)
                var listContent = composer.L()
                if (invalid || listContent === t0.l_2.a) {
                    listContent = ChatListContent(
                        viewModel,
                        pendingItems,
                        loadingState,
                        onItemClick,
                        errorState,
                        sortOrder,
                        shownConversations,
                        shownChats,
                        counts,
                        sessionRepository,
                        onSelect,
                        launcher,
                        context,
                        scope,
                        pickLauncher,
                        unreadCounts,
                        selectedIds,
                        drafts,
                        archivedIds,
                        avatarUrls,
                        typingIds,
                        lastMessages,
                        presence,
                        selectionMode,
                        unreadByChat,
                        filterState,
                        badgeCounts,
                        timestamps,
                        drawContent,
                        searchQuery,
                        onRefresh
                    )
                    composer.f0(listContent)
                }
                composer.p(false)
                Q3.o7.a(
                    listModifier,
                    null,
                    listPadding,
                    false,
                    null,
                    null,
                    null,
                    false,
                    listContent as (Any?) -> Unit,
                    composer,
                    384,
                    250
                )
                composer.p(false)
            }
            composer.p(true)
        }
    }
}
