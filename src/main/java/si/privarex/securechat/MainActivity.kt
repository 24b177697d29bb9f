/*
 * Hosts the app's Compose screen and connects it to app-wide services. A context carrying the
 * chosen locale is swapped in before resources exist. onCreate then injects fields from the
 * application's component, starts the message handler, watchdog, profile sync and a once-only
 * process lifecycle observer, and sets the content. Launch and new intents become a
 * NotificationDeepLink stored in deepLinkStore. A result with request code 9127 resumes the
 * callback pending in DeviceCredentialAuth.
 */
package si.privarex.securechat

import app.inject.MainContent

import app.chat.DeliveryWatchdog
import app.chat.IncomingMessageHandler

import app.locale.LanguageManager

import app.transport.ProfileSyncService
import app.transport.LifecycleObserver
import app.transport.ServiceHub
import app.transport.TransportPrefs

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider

import app.data.keys.DeviceCredentialAuth

import app.chat3.DeepLinkStore
import app.chat3.NotificationDeepLink

import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponentManager

import java.util.Locale

import javax.inject.Inject

import app.logging.AppLogger

/**
 * Main activity.
 *
 * FLAG_SECURE prevents screenshots and screen recording.
 */
@AndroidEntryPoint
class MainActivity : FragmentActivity(), GeneratedComponentManager<Any> {

    /**
     * Filled by injectMainActivity in onCreate; reading any of these fields before that throws.
     */
    @Inject lateinit var deepLinkStore: DeepLinkStore
    @Inject lateinit var incomingMessageHandler: IncomingMessageHandler
    @Inject lateinit var deliveryWatchdog: DeliveryWatchdog
    @Inject lateinit var transportPrefs: TransportPrefs
    @Inject lateinit var profileSyncService: ProfileSyncService
    @Inject lateinit var appResumeCoordinator: ServiceHub
    override fun attachBaseContext(newBase: Context) {
        // Apply the user's chosen language BEFORE Activity creates its Resources.
        val wrapped = try {
            // Any failure here falls back to the unmodified base context, so the activity still
            // starts with the system language.
            LanguageManager.getLanguage(newBase)
            val locale = LanguageManager.getLocale(newBase)
            Locale.setDefault(locale)
            val config = Configuration(newBase.resources.configuration)
            config.setLocale(locale)
            newBase.createConfigurationContext(config)
        } catch (e: Exception) { newBase }
        super.attachBaseContext(wrapped)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The @Inject fields, as Hilt's generated base class would set them.
        (application as SecureChatApp).component.injectMainActivity(this)
        // Fields are injected on the line above, ahead of super.onCreate, so every later step can
        // use them.
        super.onCreate(savedInstanceState)
        // Prevent screenshots and screen recording
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Start incoming message handler immediately
        try {
            // Each start call has its own try, so a failure in one still lets the others and the
            // UI come up.
            incomingMessageHandler.start()
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "incoming handler", e)
        }
        // Start delivery watchdog
        try { deliveryWatchdog.attach() } catch (e: Exception) {
            android.util.Log.e("MainActivity", "watchdog", e)
        }
        // Start profile sync
        try { profileSyncService.start() } catch (e: Exception) {
            android.util.Log.e("MainActivity", "profile sync", e)
        }
        // Start the resume coordinator once: registers a ProcessLifecycleOwner observer.
        try {
            val coordinator = appResumeCoordinator
            // onCreate runs again when the activity is recreated; this flag on the coordinator
            // keeps a second observer from being registered.
            if (!coordinator.initialized) {
                coordinator.initialized = true
                ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleObserver(coordinator, 0))
                AppLogger.e("AppResumeCoordinator started")
            }
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "resume coordinator", e)
        }
        // Edge-to-edge: content renders behind status bar and navigation bar
        @Suppress("DEPRECATION")
        window.decorView.post { window.navigationBarColor = 0xFF1F1F2E.toInt() }
        enableEdgeToEdge()
        setContent(content = MainContent.root)
        // The launch intent is handled here as well as in onNewIntent, so a link in the intent
        // that starts the activity is not lost.
        handleIntent(intent)
    }

    /** What hiltViewModel() asks for: the activity-level component (Hilt's generated base class would hold it). */
    override fun generatedComponent(): Any = (application as SecureChatApp).component.activityComponent

    /** The activity's view models come from Hilt's factory over the singleton component. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = (application as SecureChatApp).component.let {
            // A new factory is built on every read; view models not covered by viewModelKeys go to
            // the inherited default factory.
            HiltViewModelFactory(it.viewModelKeys, super.defaultViewModelProviderFactory, it.viewModelComponentBuilder())
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: android.content.Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 9127) {
            // getAndSet(null) takes the callback and clears it in one step, so a repeated result
            // cannot resume it twice; with no pending callback the result is ignored.
            val cb = DeviceCredentialAuth.pendingCallback.getAndSet(null)
            if (cb != null) {
                if (resultCode == android.app.Activity.RESULT_OK) {
                    // The outer Result always resumes normally; the inner Result carries the
                    // outcome, so a cancel reaches the caller as a failure value rather than a
                    // thrown exception.
                    cb.resumeWith(Result.success(Result.success(Unit)))
                } else {
                    cb.resumeWith(Result.success(Result.failure(Exception("Authentication cancelled"))))
                }
            }
        }
    }

    override fun onNewIntent(intent: android.content.Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: android.content.Intent?) {
        if (intent == null) return
        val openContactId = intent.getStringExtra("open_contact_id")
        val openGroupId   = intent.getStringExtra("open_group_id")
        val openInviteId  = intent.getStringExtra("open_invite_id")
        val openInvites   = intent.getBooleanExtra("open_invites", false)
        // Blank extras count as absent; if none is set and open_invites is false, any pending link
        // is left untouched.
        if (!openContactId.isNullOrBlank() || !openGroupId.isNullOrBlank() || !openInviteId.isNullOrBlank() || openInvites) {
            val deepLink = NotificationDeepLink(
                // An invite: prefix in contactId is treated as an invite, not a contact
                contactId   = openContactId?.takeIf { id -> id.isNotBlank() && !id.startsWith("invite:") },
                groupId     = openGroupId?.takeIf { it.isNotBlank() },
                // Fall back to an invite: prefixed contactId
                inviteId    = openInviteId?.takeIf { it.isNotBlank() }
                              ?: openContactId?.takeIf { it.startsWith("invite:") }?.removePrefix("invite:"),
                openInvites = openInvites || openInviteId?.isNotBlank() == true
            )
            // Overwrites any earlier pending link; only the newest is kept.
            deepLinkStore.pending.value = deepLink
        }
    }
}
