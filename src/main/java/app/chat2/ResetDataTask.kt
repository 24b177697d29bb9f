package app.chat2

import app.chat.dao.SingleKeyStatementCallable
import androidx.room.CoroutinesRoom

/** Creates the notes contact, runs the contact DAO statement, then collects the contact list. */
class ResetDataTask(private val repository: ChatListViewModel) {
    suspend operator fun invoke() {
        // A failure while creating the notes contact counts as not created, so the pin below is
        // written only after a confirmed creation.
        val notesCreated = runCatching { repository.contactRepository.createNotesContact() }.getOrDefault(false)
        if (notesCreated) {
            repository.pinnedChatsStore.setPinned("c:" + "notes-local", true)
        }
        runCatching {
            val dao = repository.contactRepository.dao
            CoroutinesRoom.execute(dao.database, true, SingleKeyStatementCallable(dao, 2))
        }

        // The collect loop runs for every emission, so setComplete may be called many times, and
        // invoke returns only when the flow completes.
        repository.contacts.collect { contacts ->
            if (contacts.isNotEmpty()) {
                repository.onboardingStateStore.setComplete()
            }
        }
    }
}
