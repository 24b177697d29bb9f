package app.chat2


/**
 * Creates the notes contact, runs the contact DAO statement (the notes contact's lastSeen), then
 * collects the contact list.
 */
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
            dao.updateLastSeen("notes-local", System.currentTimeMillis())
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
