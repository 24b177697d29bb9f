package app.chat2

import app.data.dao.DaoStatementCallable
import p2.g_2
import q6.c_2

/** Cancels the contact's notifications and deletes the contact. */
class DeleteContactTask(private val repository: ChatListViewModel, private val contactId: String) {
    suspend operator fun invoke() {
        // The steps run in order: notifications, message statement, then contact deletion. Any
        // failure skips the later steps and is logged instead of thrown.
        try {
            repository.notificationHelper.cancelForContact(contactId)
            // Runs the message DAO statement for this contact
            val messageDao = repository.messageRepository.messageDao
            g_2.d(messageDao.db, DaoStatementCallable(messageDao, contactId, 5))
            repository.contactRepository.deleteContact(contactId)
            c_2.a.e("Deleted contact $contactId – notifications cancelled")
        } catch (e: Exception) {
            c_2.a.d("deleteContact failed", arrayOfNulls<Any>(0), e)
        }
    }
}
