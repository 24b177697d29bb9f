package app.chat2

import app.logging.AppLogger

/** Cancels the contact's notifications and deletes the contact. */
class DeleteContactTask(private val repository: ChatListViewModel, private val contactId: String) {
    suspend operator fun invoke() {
        // The steps run in order: notifications, messages, then contact deletion. Any
        // failure skips the later steps and is logged instead of thrown.
        try {
            repository.notificationHelper.cancelForContact(contactId)
            // Deletes this contact's messages
            val messageDao = repository.messageRepository.messageDao
            messageDao.deleteForContact(contactId)
            repository.contactRepository.deleteContact(contactId)
            AppLogger.info("Deleted contact $contactId – notifications cancelled")
        } catch (e: Exception) {
            AppLogger.error("deleteContact failed", arrayOfNulls<Any>(0), e)
        }
    }
}
