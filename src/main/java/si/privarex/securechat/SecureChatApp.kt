package si.privarex.securechat

import app.inject.AppStartupJob
import app.inject.FileAttachment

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
import dagger.hilt.android.internal.modules.ApplicationContextModule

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
    @Inject lateinit var turnCredentialRepository: LicenseManager
    @Inject lateinit var groupChatManager: GroupManager
    @Inject lateinit var pairInviteManager: ContactInviteManager
    @Inject lateinit var securityLogBuffer: SecurityLogger
    @Inject lateinit var appUpdateRepository: UpdateChecker
    @Inject lateinit var messageNotificationHelper: NotificationHelper
    @Inject lateinit var fcmTokenRegistrar: FcmTokenUploader
    @Inject lateinit var diagReporter: DiagReporter
    @Inject lateinit var callController: CallController

    /** The singleton component, built on first use (Hilt's generated base class would hold it). */
    val component: FileAttachment by lazy { FileAttachment(ApplicationContextModule(this)) }

    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope; work runs on IO
     * threads.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    override fun onCreate() {
        // The @Inject fields, as Hilt's generated base class would set them before onCreate.
        component.injectSecureChatApp(this)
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
                FirebaseMessaging.getInstance().token.addOnCompleteListener(TokenTaskListener(fcmTokenRegistrar, 1))
            }
        } catch (e: Exception) {
            // Log, do not crash
            AppLogger.i("FCM register", cause = e)
        }

        // Startup work runs on the IO scope.
        appScope.launch {
            // onCreate does not wait for this job to finish.
            AppStartupJob(this@SecureChatApp).start()
        }
    }
}
