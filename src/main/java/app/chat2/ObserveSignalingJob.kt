/*
 * Routes each frame from the group chat manager's incoming stream to the chat-sync handler for its
 * type and ignores other types; run suspends while the stream is collected.
 */
package app.chat2

class ObserveSignalingJob(private val viewModel: GroupChatViewModel) {
    suspend fun run() {
        viewModel.groupChatManager.incomingFrames.collect { frame ->
            when (frame.type) {
                CONN_KIND_CHAT_SYNC_REQUEST -> viewModel.chatSync.onSyncRequest()
                CONN_KIND_CHAT_SYNC_MESSAGE -> viewModel.chatSync.onSyncMessageFrame(frame)
                CONN_KIND_CHAT_SYNC_ATTACHMENT_REQUEST -> viewModel.chatSync.onAttachmentRequest(frame)
                CONN_KIND_CHAT_SYNC_ATTACHMENT -> viewModel.chatSync.onAttachmentFrame(frame)
            }
        }
    }
}
