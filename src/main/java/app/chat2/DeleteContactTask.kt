package app.chat2

import app.data.dao.DaoStatementCallable
import androidx.room.CoroutinesRoom
import app.logging.AppLogger

/** Cancels the contact's notifications and deletes the contact. */
class DeleteContactTask(private val repository: ChatListViewModel, private val contactId: String) {
    suspend operator fun invoke() {
        // The steps run in order: notifications, message statement, then contact deletion. Any
        // failure skips the later steps and is logged instead of thrown.
        try {
            repository.notificationHelper.cancelForContact(contactId)
            // Runs the message DAO statement for this contact
            val messageDao = repository.messageRepository.messageDao
            CoroutinesRoom.execute(messageDao.database, true, DaoStatementCallable(messageDao, contactId, 5))
            repository.contactRepository.deleteContact(contactId)
            AppLogger.info("Deleted contact $contactId – notifications cancelled")
        } catch (e: Exception) {
            AppLogger.error("deleteContact failed", arrayOfNulls<Any>(0), e)
        }
    }
}
