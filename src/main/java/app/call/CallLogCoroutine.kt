/*
 * Records a call as a text message in the peer's chat. The peer is looked up by contact id, then
 * by transport id. The body holds a call-log prefix and the footnote, and it is written through
 * Room inside a transaction. Any exception is only logged.
 */
package app.call

import androidx.room.CoroutinesRoom
import app.data.files.ContentType
import app.logging.AppLogger
import chat.model.Message
import java.util.UUID
import tasks.DatabaseRunnable

internal suspend fun CallController.logCall(peerId: String, footnote: String, isOutgoing: Boolean) {
    try {
        // When neither lookup finds a contact, the function returns and no message is written.
        val peerContact = contactDao.findById(peerId) ?: contactDao.findByTransportId(peerId) ?: return
        val bodyText = "CALLLOG:$footnote"
        val store = messageDao
        val message = Message(
            UUID.randomUUID().toString(), peerContact.id, isOutgoing, bodyText.toByteArray(Charsets.UTF_8),
            ContentType.TEXT, System.currentTimeMillis(), true, true, bodyText.toByteArray(Charsets.UTF_8), bodyText
        )
        CoroutinesRoom.execute(store.database, true, DatabaseRunnable(store, 9, message))
    } catch (ex: Exception) {
        AppLogger.i("call log", exception = ex)
    }
}
