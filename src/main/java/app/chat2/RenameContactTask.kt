/*
 * Implements a suspend function type over CoroutineScope, so it can be passed where such a block
 * is expected; a failed rename is logged, not rethrown.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope
import app.logging.AppLogger

/** Renames a contact's display name. */
class RenameContactTask(private val repository: ChatListViewModel, private val contactId: String, private val newName: String) :
    suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        try {
            repository.contactRepository.renameContact(contactId, newName)
        } catch (e: Exception) {
            AppLogger.error("renameContact failed", arrayOfNulls<Any>(0), e)
        }
    }
}
