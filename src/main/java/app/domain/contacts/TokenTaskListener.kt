package app.domain.contacts

import Y3.d_2
import Y3.i_2
import app.logging.AppLogger

class TokenTaskListener(
    private val uploader: FcmTokenUploader,
    private val kind: Int
) : d_2 {
    // Kind 0 silently ignores failed or blank results; other kinds log the failure.
    override fun onComplete(task: i_2) {
        // Kind 0 drops blank tokens itself. Other kinds pass any non-null token, and uploadToken
        // then drops a blank one because enabled is true.
        when (kind) {
            0 -> if (task.k()) {
                val token = (task.i() as String?).orEmpty()
                if (!token.isBlank()) {
                    uploader.uploadToken(token, enabled = true)
                }
            }
            else -> if (task.k()) {
                (task.i() as String?)?.let { uploader.uploadToken(it, enabled = true) }
            } else {
                AppLogger.logger.error("FCM token", t = task.h())
            }
        }
    }
}
