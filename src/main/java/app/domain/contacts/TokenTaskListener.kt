/*
 * Takes the result of an FCM token task and passes a successful token to FcmTokenUploader as
 * enabled. The kind value chooses how empty and failed results are handled.
 */
package app.domain.contacts

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.logging.AppLogger

class TokenTaskListener(
    private val uploader: FcmTokenUploader,
    private val kind: Int
) : OnCompleteListener<String> {
    // Kind 0 silently ignores failed or blank results; other kinds log the failure.
    override fun onComplete(task: Task<String>) {
        when (kind) {
            0 -> if (task.isSuccessful) {
                // A null result becomes an empty string, and the blank check below then drops it,
                // so this branch never forwards an empty token.
                val token = (task.result as String?).orEmpty()
                if (!token.isBlank()) {
                    uploader.uploadToken(token, enabled = true)
                }
            }
            else -> if (task.isSuccessful) {
                (task.result as String?)?.let { uploader.uploadToken(it, enabled = true) }
            } else {
                AppLogger.logger.error("FCM token", t = task.exception)
            }
        }
    }
}
