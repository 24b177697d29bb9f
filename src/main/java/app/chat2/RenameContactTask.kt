package app.chat2

import q6.c_2

/** Renames a contact's display name. */
class RenameContactTask(private val repository: ChatListViewModel, private val contactId: String, private val newName: String) {
    suspend operator fun invoke() {
        try {
            repository.contactRepository.renameContact(contactId, newName)
        } catch (e: Exception) {
            // Failures are only logged, so the caller cannot tell whether the rename happened.
            c_2.a.d("renameContact failed", arrayOfNulls<Any>(0), e)
        }
    }
}
