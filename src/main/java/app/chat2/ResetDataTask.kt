package app.chat2

import app.chat.dao.SingleKeyStatementCallable
import p2.g_2

/** Creates the notes contact, runs the contact DAO statement, then collects the contact list. */
class ResetDataTask(private val repository: ChatListViewModel) {
    suspend operator fun invoke() {
        // A failure while creating the notes contact counts as not created, so the pin below is
        // written only after a confirmed creation.
        val notesCreated = runCatching { repository.contactRepository.createNotesContact() }.getOrDefault(false)
        if (notesCreated) {
            repository.pinnedChatsStore.put("c:" + "notes-local", true)
        }
        runCatching {
            val dao = repository.contactRepository.dao
            g_2.d(dao.db, SingleKeyStatementCallable(dao, 2))
        }

        // The collect loop runs for every emission, so setComplete may be called many times, and
        // invoke returns only when the flow completes.
        repository.contactsState.collect { contacts ->
            if (contacts.isNotEmpty()) {
                repository.onboardingStateStore.setComplete()
            }
        }
    }
}
