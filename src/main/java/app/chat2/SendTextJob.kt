package app.chat2

import app.logging.AppLogger

class SendTextJob(
    private val viewModel: GroupChatViewModel,
    private val text: String,
) {
    /**
     * Sends the text to the group and reports the outcome in the draft.
     */
    suspend operator fun invoke() {
        // Nothing here catches exceptions, so any thrown while resolving the sender or sending
        // reach the caller.
        val senderId = viewModel.resolveSenderId()
        val body = text.toByteArray(Charsets.UTF_8)
        val r =
            viewModel.groupChatManager.sendGroupMessage(
                viewModel.groupId,
                senderId,
                body,
                body,
                "TEXT",
            )
        if (r.isSuccess) {
            // The success value is reported as the member count.
            viewModel.mutableDraft.value = "Sent to ${r.getOrNull()} member(s)"
            // The flag is only read here; nothing depends on its value.
            viewModel.postSendFlag.value
        } else {
            // Without an exception, the text ends in "null".
            viewModel.mutableDraft.value = "Send failed: ${r.exceptionOrNull()?.message}"
            AppLogger.logger.d("group send") { r.exceptionOrNull() }
        }
    }
}
