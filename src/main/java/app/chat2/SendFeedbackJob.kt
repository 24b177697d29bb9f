/*
 * Runs the feedback sender on the IO dispatcher, reports progress through the settings dialog
 * text, and keeps verbose logging on only while it runs.
 */
package app.chat2

import app.logging.AppLogger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class SendFeedbackJob(
    private val session: SettingsViewModel,
    private val text: String,
) {
    suspend operator fun invoke() {
        session.verboseLogging.value = true
        try {
            session.pendingDialog.value = "Sending…"
            try {
                // Any Exception, including the sender's non-2xx failure, is logged and shown in
                // the dialog. The class name is used when the exception has no message.
                withContext(Dispatchers.IO) { FeedbackSender(text, session).invoke() }
                session.pendingDialog.value = "Sent. Thank you."
            } catch (exception: Exception) {
                AppLogger.instance.warn("sendFeedback", emptyArray(), exception)
                session.pendingDialog.value = "Could not send: ${exception.message ?: exception.javaClass.simpleName}"
            }
        } finally {
            // Resetting in finally puts verbose logging back to false even if a throwable escapes
            // the inner catch.
            session.verboseLogging.value = false
        }
    }
}
