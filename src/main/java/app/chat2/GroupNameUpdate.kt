/*
 * Resolves a display name for one group and adds it to the view model's name cache. The contact's
 * non-blank display name is preferred over the supplied name.
 */
package app.chat2

internal class GroupNameUpdate(
    private val repository: GroupChatViewModel,
    private val groupId: String,
    private val name: String?,
) {
    suspend fun run() {
        try {
            // Looks the contact up by id first, then by transport id.
            val contact = repository.contactRepository.dao.findById(groupId)
                ?: repository.contactRepository.dao.findByTransportId(groupId)
            // A blank name counts as missing.
            val resolved = contact?.displayName?.takeIf { it.isNotBlank() } ?: name?.takeIf { it.isNotBlank() }
            if (!resolved.isNullOrBlank()) repository.mutableNameCache.value = repository.mutableNameCache.value + (groupId to resolved)
        } catch (e: Exception) {
            // a failed lookup leaves the name cache unchanged
        }
    }
}
