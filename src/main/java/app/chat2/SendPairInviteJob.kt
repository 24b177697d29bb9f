package app.chat2

import app.common.Failure
import app.common.Idle
import app.data.files.ContentType
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendPairInviteJob(
    private val appContext: ChatViewModel,
    private val payload: ByteArray,
    private val contentType: ContentType,
    private val peerName: String,
    private val peerKey: String,
) {
    suspend fun run() {
        // Clear any earlier Failure before this send starts, so the status shows only this
        // attempt's outcome.
        appContext.pendingStatusMutable.value = Idle
        try {
            withContext(Dispatchers.IO) {
                SendMessageAction(
                    appContext,
                    payload,
                    contentType,
                    peerName,
                    peerKey,
                ).run()
            }
        } catch (e: Exception) {
            AppLogger.d("Send failed", e)
            // Only a failure changes the status here; a null exception message becomes "Unknown
            // error".
            appContext.pendingStatusMutable.value = Failure(e.message ?: "Unknown error")
        }
    }
}
