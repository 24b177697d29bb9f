/*
 * Routes each value from a chat flow into the view model's state, picking the handler by the kind
 * fixed at construction: 0 for group lists, 1 and 3 for member lists, 2 for key strings, and any
 * other kind for message lists. Values are cast without checks, so the kind must match the flow's
 * element type or emit throws ClassCastException. Handlers assign new maps to the view model's
 * holders rather than changing the existing ones.
 */
package app.chat2

import chat.model.ChatGroup
import chat.model.GroupMember
import chat.model.GroupMessage
import kotlinx.coroutines.flow.FlowCollector

/** Collects chat flows into the view model's state; [kind] selects the handler. */
class ChatSyncCollector(
    private val context: GroupChatViewModel,
    private val kind: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                val groups = value as List<ChatGroup>
                // If the group is not in the emitted list, this falls back to a direct repository
                // lookup by id.
                context.groupStatus.value = groups.firstOrNull { it.id == context.groupId }
                    ?: context.groupRepository.findGroupById(context.groupId)
            }
            1 -> {
                val members = value as List<GroupMember>
                val userId = context.profileStore.profileFlow.value.userId
                // With a blank user id no key can be fetched, so the old key map stays.
                if (userId.isBlank()) return
                // Maps each member user id to its public key; a duplicate user id keeps the last
                // member's key.
                context.memberKeys.value = members.associate { member ->
                    member.userId to context.groupManager.getMemberPublicKey(context.groupId, member.userId, userId)
                }
            }
            2 -> loadKeyValues(value as String)
            3 -> syncMemberNicknames(value as List<GroupMember>)
            else -> loadMessageAttachments(value as List<GroupMessage>)
        }
    }

    private suspend fun loadKeyValues(key: String) {
        // Strings without the key_ prefix are ignored.
        if (!key.startsWith("key_")) return
        val userId = context.profileStore.profileFlow.value.userId
        if (userId.isBlank()) return
        // Keys come from the current members value, not from the emitted list, and are stored
        // before the group session is refreshed.
        context.memberKeys.value = context.members.value.associate { member ->
            member.userId to context.groupManager.getMemberPublicKey(context.groupId, member.userId, userId)
        }
        context.groupManager.refreshGroupSession(context.groupId, userId)
    }

    private suspend fun syncMemberNicknames(members: List<GroupMember>) {
        members.forEach { member ->
            if (!member.displayName.isBlank() && !member.displayName.startsWith("user-")) {
                context.memberNames.value = context.memberNames.value + (member.userId to member.displayName)
                return@forEach
            }
            try {
                // Looks up the contact by id first, then by transport id.
                val contact = context.contactRepository.dao.findById(member.userId)
                    ?: context.contactRepository.dao.findByTransportId(member.userId)
                val newName = contact?.displayName?.trim().orEmpty()
                // The nickname is saved to the repository before the in-memory names map is
                // updated.
                if (newName.isNotEmpty() && !newName.startsWith("user-") && newName != member.displayName) {
                    context.groupRepository.updateMemberNickname(context.groupId, member.userId, newName)
                    context.memberNames.value = context.memberNames.value + (member.userId to newName)
                }
            } catch (e: Exception) {
                // A failed lookup leaves this member's name as it is.
            }
        }
    }

    private fun loadMessageAttachments(messages: List<GroupMessage>) {
        if (!context.sending.value) return
        // Only ids not yet in the attachments map are converted.
        val missing = messages.filter { it.id !in context.attachments.value }
        if (missing.isEmpty()) return

        // A message whose content converts to null is dropped here and tried again on a later
        // emission.
        val loaded = missing.mapNotNull { msg ->
            context.toMessageContent(msg)?.let { content -> msg.id to content }
        }.toMap()
        if (loaded.isNotEmpty()) {
            context.attachments.value = context.attachments.value + loaded
        }
    }
}
