/*
 * Loads the chosen image, base64-encodes it and broadcasts it as group metadata together with the
 * current title. If the broadcast fails, it stores the avatar in the local group table instead. In
 * both cases it reloads the group row into groupFlow and reports the outcome through mutableDraft.
 */
package app.chat2

import android.net.Uri
import android.util.Base64
import app.logging.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GroupAvatarJob(
    private val viewModel: GroupChatViewModel,
    private val uri: Uri,
) {
    /**
     * Sets the group picture, broadcasting it to the group or keeping it locally when that fails.
     */
    suspend operator fun invoke() {
        try {
            // Reading and scaling run on the IO dispatcher. If the image stream cannot be opened,
            // an exception is thrown, and the catch below shows its message in the draft.
            val bytes = withContext(Dispatchers.IO) { ScaledImageLoader(viewModel, uri).invoke() }
            val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
            val senderId = viewModel.resolveSenderId()
            // Falls back to "Group" when no group is loaded, so the broadcast has a non-null
            // title.
            val title = viewModel.groupFlow.value?.title ?: "Group"
            val r = viewModel.groupChatManager.broadcastMeta(viewModel.groupId, senderId, title, b64)
            if (r.isSuccess) {
                viewModel.groupFlow.value =
                    viewModel.groupRepository.groupDao
                        .findGroupById(viewModel.groupId)
                viewModel.mutableDraft.value = "Group picture updated"
            } else if (r.exceptionOrNull() != null) {
                // Save avatar locally even if broadcast fails
                val now = System.currentTimeMillis()
                viewModel.groupRepository.groupDao.updateAvatar(b64, now, viewModel.groupId)
                viewModel.groupFlow.value =
                    viewModel.groupRepository.groupDao
                        .findGroupById(viewModel.groupId)
                viewModel.mutableDraft.value = "Picture saved locally (sync failed)"
            }
        } catch (e: Exception) {
            AppLogger.logger.d("setGroupAvatar") { e }
            viewModel.mutableDraft.value = e.message ?: "Avatar failed"
        }
    }
}
