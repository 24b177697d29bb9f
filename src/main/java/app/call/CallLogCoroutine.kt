package app.call

import app.data.db.DatabaseCoroutines
import app.data.files.ContentType
import app.data.tasks.DatabaseRunnable
import app.logging.AppLogger
import chat.model.Message
import java.util.UUID

/**
 * Unknown peers are skipped. The entry is stored as a text message with a CALLLOG: prefix, and
 * errors are logged, never thrown.
 */
internal suspend fun CallController.logCall(peerId: String, footnote: String, isOutgoing: Boolean) {
    try {
        val peerContact = contactStore.findById(peerId) ?: contactStore.findByTransportId(peerId) ?: return
        val bodyText = "CALLLOG:$footnote"
        val store = ringingStore
        val message = Message(
            UUID.randomUUID().toString(), peerContact.id, isOutgoing, bodyText.toByteArray(Charsets.UTF_8),
            ContentType.TEXT, System.currentTimeMillis(), true, true, bodyText.toByteArray(Charsets.UTF_8), bodyText
        )
        DatabaseCoroutines.execute(store.database, DatabaseRunnable(store, 9, message))
    } catch (ex: Exception) {
        AppLogger.i("call log", exception = ex)
    }
}
