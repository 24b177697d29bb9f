package app.contacts.ui

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.call.CallController
import app.chat.ui.LocalizedText
import app.chat.ui2.TextChangeHandler
import app.chat2.ChatListViewModel
import app.chat2.InvitesViewModel
import chat.model.ChatGroup
import chat.model.Contact
import si.privarex.securechat.R

class ChatsScreen(
    val showHeader: Boolean,
    val viewModel: InvitesViewModel,
    val pendingItems: MutableState<List<*>>,
    val onItemClick: (Any?) -> Unit,
    val counts: MutableState<Set<String>>,
    val unreadCounts: MutableState<Map<String, Int>>,
    val sessionRepository: ChatListViewModel,
    val selectedIds: MutableState<Any?>,
    val onSelect: (Any?) -> Unit,
    val launcher: ManagedActivityResultLauncher<String, *>,
    val context: Context,
    val scope: CallController,
    val pickLauncher: ManagedActivityResultLauncher<String, *>,
    val unreadByChat: MutableState<Map<String, Int>>,
    val searchQuery: MutableState<Any?>,
    val onRefresh: () -> Unit,
    val titleState: MutableState<String?>,
    val subtitle: String,
    val conversations: MutableState<List<Contact>>,
    val chatItems: MutableState<List<ChatGroup>>,
    val isSearchActive: MutableState<Boolean>,
    val selectedTab: MutableState<Any?>,
    val unreadOnly: MutableState<Any?>,
    val pinnedIds: MutableState<Any?>,
    val searchText: MutableState<String>,
    val mutedIds: MutableState<Set<String>>,
    val onLogout: () -> Unit,
    val onNewChat: MutableState<Any?>,
    val loadingState: MutableState<Any?>,
    val errorState: MutableState<Any?>,
    val sortOrder: MutableState<Any?>,
    val drafts: MutableState<Any?>,
    val archivedIds: MutableState<Any?>,
    val avatarUrls: MutableState<Any?>,
    val typingIds: MutableState<Any?>,
    val lastMessages: MutableState<Any?>,
    val presence: MutableState<Any?>,
    val selectionMode: MutableState<Any?>,
    val filterState: MutableState<Any?>,
    val badgeCounts: MutableState<Any?>,
    val timestamps: MutableState<Any?>,
    val drawContent: MutableState<Any?>,
) : (PaddingValues, Composer, Int) -> Unit {
    override operator fun invoke(padding: PaddingValues, composer: Composer, flags: Int) {
        val dirty = if (flags and 6 == 0) flags or (if (composer.changed(padding)) 4 else 2) else flags
        // Nothing changed and the composer may skip this group.
        if (dirty and 0x13 == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            composer.emit { Content(padding) }
        }
    }

    @Composable
    private fun Content(padding: PaddingValues) {
        // Outer column filling the scaffold content area.
        Column(Modifier.fillMaxSize().padding(padding)) {
            val notice = titleState.value
            if (notice != null) {
                Card(
                    Modifier.fillMaxWidth().padding(12.dp, 6.dp),
                    colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer),
                    content = NoticeCardContent(viewModel, 1, notice) as @Composable ColumnScope.() -> Unit,
                )
            }
            if (showHeader) {
                Card(
                    Modifier.fillMaxWidth().padding(12.dp, 8.dp),
                    colors = CardDefaults.cardColors(containerColor = Color(4286205440L)),
                    content = ActionButtonContent.noLicenseCard as @Composable ColumnScope.() -> Unit,
                )
            }
            val horizontalPadding = 12.dp
            val spacing = 8.dp
            Card(
                Modifier.fillMaxWidth().padding(horizontalPadding, spacing),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer),
            ) {
                Text(subtitle, Modifier.padding(12.dp))
            }

            val unreadConversationCount = conversations.value.count { (unreadCounts.value[it.id] ?: 0) > 0 }
            val unreadChatCount = chatItems.value.count { (unreadByChat.value[it.id] ?: 0) > 0 }

            // Filter chip row.
            val rowVerticalPadding = 4.dp
            Row(
                Modifier.fillMaxWidth().padding(horizontalPadding, rowVerticalPadding),
                horizontalArrangement = Arrangement.spacedBy(spacing),
            ) {
                val allSelected = !isSearchActive.value
                val showAllClick = remember { { isSearchActive.value = false } }
                FilterChip(allSelected, showAllClick, DialogContents.AllMessagesTitle as @Composable () -> Unit)
                val unreadSelected = isSearchActive.value
                val unreadClick = remember { StateSetter(isSearchActive, 10) }
                FilterChip(unreadSelected, unreadClick as () -> Unit, {
                    Text(LocalizedText.pick("Unread", "Neprebrano") + " (${unreadConversationCount + unreadChatCount})")
                })
            }

            val searchValue = searchText.value
            @Suppress("UNCHECKED_CAST")
            val onSearchChange = remember { TextChangeHandler(searchText as MutableState<Any?>, 11) }
            OutlinedTextField(
                searchValue,
                onSearchChange,
                Modifier.fillMaxWidth().padding(horizontalPadding, rowVerticalPadding),
                label = DialogContents.SearchHintTitle as @Composable () -> Unit,
                singleLine = true,
            )

            val query = searchText.value.trim().lowercase()
            val visibleConversations = conversations.value.filter { !mutedIds.value.contains(it.id) }
            val matchingConversations = visibleConversations.filter {
                query.isEmpty() ||
                    it.displayName.lowercase().contains(query) ||
                    it.transportId.lowercase().contains(query) ||
                    it.id.lowercase().contains(query)
            }
            // Pinned chats come first; the others keep their order.
            var shownConversations: List<Contact> =
                matchingConversations.sortedWith(compareBy { if (counts.value.contains("c:${it.id}")) 0 else 1 })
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
            val matchingChats = chatSource.filter { query.isEmpty() || it.title.lowercase().contains(query) }
            val shownChats: List<ChatGroup> =
                matchingChats.sortedWith(compareBy { if (counts.value.contains("g:${it.id}")) 0 else 1 })

            if (shownConversations.isEmpty() && shownChats.isEmpty() && pendingItems.value.isEmpty()) {
                // Centered box for the empty state.
                Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Image(painterResource(R.drawable.app_logo), "Lumen Post", Modifier.size(72.dp))
                        Spacer(Modifier.height(16.dp))
                        val emptyTitle = if (isSearchActive.value) {
                            "No unread conversations"
                        } else {
                            stringResource(R.string.no_chats_title)
                        }
                        Text(
                            emptyTitle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyLarge,
                        )
                        if (!isSearchActive.value) {
                            Spacer(Modifier.height(24.dp))
                            Button(onLogout, content = ActionButtonContent.addContact as @Composable RowScope.() -> Unit)
                            Spacer(Modifier.height(spacing))
                            val newChatClick = remember { StateSetter(onNewChat, 11) }
                            TextButton(newChatClick as () -> Unit, content = ActionButtonContent.createGroup as @Composable RowScope.() -> Unit)
                        }
                    }
                }
            } else {
                val listContent = remember(
                    viewModel, pendingItems, onItemClick, shownConversations, shownChats, counts, unreadCounts,
                    sessionRepository, selectedIds, onSelect, launcher, context, scope, pickLauncher, unreadByChat,
                    searchQuery, onRefresh,
                ) {
                    InviteListContent(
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
                }
                LazyColumn(
                    Modifier.weight(1f).fillMaxWidth(),
                    contentPadding = PaddingValues(top = spacing, bottom = 140.dp),
                    content = listContent as LazyListScope.() -> Unit,
                )
            }
        }
    }
}
