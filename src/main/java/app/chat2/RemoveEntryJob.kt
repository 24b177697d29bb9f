package app.chat2

import app.chat.dao.SingleKeyStatementCallable
import chat.model.Message
import androidx.room.CoroutinesRoom

/**
 * Remove one chat entry from local storage and from the in-memory decrypted cache.
 */
suspend fun ChatViewModel.removeEntry(entry: Message) {
    val dao = messageRepository.messageDao
    CoroutinesRoom.execute(dao.db, true, SingleKeyStatementCallable(dao, entry.id, 0))
    // The cached plaintext is dropped only after the storage call returns. If that call throws,
    // the cache is left as it was.
    decryptedMutable.value =
        (decryptedMutable.value - entry.id)
}
