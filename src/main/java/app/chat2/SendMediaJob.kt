/*
 * Reads an attachment on the IO dispatcher, sends its bytes to the group under the resolved sender
 * id, and writes a status text into mutableDraft. A failed send comes back as a failed Result.
 * Exceptions thrown while reading or sending are caught and shown in the draft instead.
 */
package app.chat2

import android.net.Uri
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SendMediaJob(
    private val viewModel: GroupChatViewModel,
    private val uri: Uri,
    private val compressed: Boolean,
    private val mimeType: String,
) {
    /**
     * Reads the attachment, sends it to the group and reports the outcome in the draft.
     */
    suspend operator fun invoke() {
        try {
            // The reader returns a name and body pair. The name is passed as the last send
            // argument and repeated in the success text.
            val (name, body) =
                withContext(Dispatchers.IO) {
                    ReadAttachmentAction(viewModel, uri, compressed, mimeType).invoke()
                }
            val senderId = viewModel.resolveSenderId()
            val r =
                viewModel.groupChatManager.sendGroupMessage(
                    viewModel.groupId,
                    senderId,
                    body,
                    body,
                    name,
                )
            viewModel.mutableDraft.value =
                if (r.isSuccess) {
                    "Sent $name"
                } else {
                    r.exceptionOrNull()?.message ?: "Send failed"
                }
        } catch (e: Exception) {
            AppLogger.logger.d("group sendMedia") { e }
            viewModel.mutableDraft.value = e.message ?: "Send failed"
        }
    }
}
