package si.privarex.securechat

import app.inject.AppStartupJob

import app.call.CallController

import app.chat.IncomingMessageHandler

import app.domain.contacts.FcmTokenUploader
import app.domain.contacts.TokenTaskListener

import app.data.session.LicenseManager

import app.transport.ContactInviteManager
import app.transport.GroupManager
import app.transport.TransportPrefs

import android.app.Application

import com.google.firebase.messaging.FirebaseMessaging

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import app.update.UpdateChecker

import app.chat3.NotificationHelper
import app.chat3.SecurityLogger

import app.logging.AppLogger

import app.diag.DiagReporter

@HiltAndroidApp
class SecureChatApp : Application() {

    @Inject lateinit var incomingMessageHandler: IncomingMessageHandler
    @Inject lateinit var transportPrefs: TransportPrefs
    @Inject lateinit var notificationStore: LicenseManager
    @Inject lateinit var messageStore: GroupManager
    @Inject lateinit var contactStore: ContactInviteManager
    @Inject lateinit var securityLogBuffer: SecurityLogger
    @Inject lateinit var updateChecker: UpdateChecker
    @Inject lateinit var pushService: NotificationHelper
    @Inject lateinit var fcmTokenRegistrar: FcmTokenUploader
    @Inject lateinit var callStore: DiagReporter
    @Inject lateinit var callController: CallController

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; work runs on IO
     * threads.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    override fun onCreate() {
        super.onCreate()

        // A failure here is swallowed so startup carries on without it.
        try { securityLogBuffer.install() } catch (_: Exception) {}

        AppLogger.e("Acme Messenger v365 starting")

        // Install global crash handler — logs the crash, then hands it to the previous handler.
        val previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            AppLogger.e("[CRASH] Thread='${thread.name}' exception=${throwable.javaClass.simpleName}: ${throwable.message}", throwable)
            // Only the first 10 stack frames go into this line.
            AppLogger.e("[CRASH] Stack: ${throwable.stackTrace.take(10).joinToString("\n") { "  at $it" }}")
            // Pass to previous handler (so Android still shows crash dialog)
            previousHandler?.uncaughtException(thread, throwable)
        }

        try {
            incomingMessageHandler.start()
            // This sits inside the same try, so it is skipped if start throws.
            AppLogger.e("CallController ready peer=${callController.ui.value.phase}")
        }
        catch (e: Exception) { AppLogger.d("Failed to start IncomingMessageHandler", cause = e) }

        // Register the FCM token when opted in.
        try {
            if (!fcmTokenRegistrar.transportPreference.isFcmWakeEnabled()) {
                // Opted-out users are still reported, with optedIn = false, instead of being
                // skipped.
                fcmTokenRegistrar.uploadToken("", enabled = false)
            } else {
                // The token Task completes later, after onCreate has returned.
                FirebaseMessaging.getInstance().token.a(TokenTaskListener(fcmTokenRegistrar, 1))
            }
        } catch (e: Exception) {
            // Log, do not crash
            AppLogger.i("FCM register", cause = e)
        }

        // Startup work runs on the IO scope.
        appScope.launch {
            // onCreate does not wait for this job to finish.
            AppStartupJob(application = this@SecureChatApp).run()
        }
    }
}
