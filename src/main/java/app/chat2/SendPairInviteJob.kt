/*
 * Sends one message by running SendMessageAction on the IO dispatcher after resetting the pending
 * status to Idle. Any exception becomes an error state instead of propagating.
 */
package app.chat2

import app.data.files.ContentType
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendPairInviteJob(
    private val appContext: ChatViewModel,
    private val payload: ByteArray,
    private val contentType: ContentType,
    private val peerName: String?,
    private val peerKey: String?,
) {
    suspend fun run() {
        appContext.pendingStatusMutable.value = ChatState.Idle
        try {
            withContext(Dispatchers.IO) {
                SendMessageAction(
                    appContext,
                    payload,
                    contentType,
                    peerName,
                    peerKey,
                ).invoke(this)
            }
        } catch (e: Exception) {
            AppLogger.d("Send failed", e)
            // An exception without a message is shown as "Unknown error".
            appContext.pendingStatusMutable.value = ErrorResult2(e.message ?: "Unknown error")
        }
    }
}
