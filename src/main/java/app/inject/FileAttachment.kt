package app.inject

import androidx.lifecycle.SavedStateHandle
import app.auth.AuthUseCase
import app.auth.LocalIpProvider
import app.call.CallController
import app.chat.DeliveryWatchdog
import app.chat.HiddenContacts
import app.chat.IncomingMessageHandler
import app.chat.MediaFileCache
import app.chat.PinnedChatsStore
import app.chat.ReactionStore
import app.chat.UserProfileStore
import app.chat.dao.GroupDao
import app.chat.dao.InviteDao
import app.chat3.ActiveChatTracker
import app.chat3.ContactPhotoStore
import app.chat3.DeepLinkStore
import app.chat3.LocalAddressProvider
import app.chat3.NotificationHelper
import app.chat3.SecurityLogger
import app.contacts.ContactRepository
import app.contacts.GroupRepository
import app.contacts.InviteRepository
import app.contacts.MessageRepository
import app.crypto.ratchet.SessionCipher
import app.crypto.ratchet.SessionStore
import app.data.files.GroupPacketCodec
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.diag.ChatUseCase
import app.diag.DiagReporter
import app.domain.contacts.FcmTokenUploader
import app.domain.notify.PairServer
import app.domain.notify.PairingService
import app.rtc.PeerConnectionManager
import app.signal.SignalClient
import app.transport.BackgroundNetworkHolder
import app.transport.ContactInviteManager
import app.transport.GroupManager
import app.transport.IpTransport
import app.transport.NearbyConnection
import app.transport.NetworkChangeMonitor
import app.transport.PeerPresenceStore
import app.transport.PeerPresenceTracker
import app.transport.PeerTransport
import app.transport.PresenceTracker
import app.transport.ProfileSyncService
import app.transport.ServiceHub
import app.transport.TransportPrefs
import app.transport.TurnProbe
import app.update.UpdateChecker
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.modules.ApplicationContextModule
import dagger.internal.DoubleCheck
import dagger.internal.Provider
import si.privarex.securechat.MainActivity
import si.privarex.securechat.SecureChatApp
import si.privarex.securechat.data.local.AppDatabase

/**
 * The singleton component: one provider per binding of [SwitchingProvider] (ids 0–49), each
 * scoped, so every caller shares one instance; the members injection of the entry points (what
 * Hilt's generated base classes call at the start of onCreate); and the view-model component that
 * Hilt's view-model factory builds for each view model ([Failure], fed by ScopedSwitchingProvider).
 */
class FileAttachment(val applicationContextModule: ApplicationContextModule) {

    val incomingMessageHandlerProvider: Provider<IncomingMessageHandler> = scoped(0)
    val peerTransportProvider: Provider<PeerTransport> = scoped(1)
    val nearbyConnectionProvider: Provider<NearbyConnection> = scoped(2)
    val ipTransportProvider: Provider<IpTransport> = scoped(3)
    val signalClientProvider: Provider<SignalClient> = scoped(4)
    val userProfileStoreProvider: Provider<UserProfileStore> = scoped(5)
    val contactPhotoStoreProvider: Provider<ContactPhotoStore> = scoped(6)
    val peerConnectionManagerProvider: Provider<PeerConnectionManager> = scoped(7)
    val peerPresenceStoreProvider: Provider<PeerPresenceStore> = scoped(8)
    val licenseManagerProvider: Provider<LicenseManager> = scoped(9)
    val activeChatTrackerProvider: Provider<ActiveChatTracker> = scoped(10)
    val contactRepositoryProvider: Provider<ContactRepository> = scoped(11)
    val appDatabaseProvider: Provider<AppDatabase> = scoped(12)
    val transportPrefsProvider: Provider<TransportPrefs> = scoped(13)
    val turnProbeProvider: Provider<TurnProbe> = scoped(14)
    val networkChangeMonitorProvider: Provider<NetworkChangeMonitor> = scoped(15)
    val localAddressProviderProvider: Provider<LocalAddressProvider> = scoped(16)
    val peerPresenceTrackerProvider: Provider<PeerPresenceTracker> = scoped(17)
    val presenceTrackerProvider: Provider<PresenceTracker> = scoped(18)
    val deliveryWatchdogProvider: Provider<DeliveryWatchdog> = scoped(19)
    val messageRepositoryProvider: Provider<MessageRepository> = scoped(20)
    val mediaFileCacheProvider: Provider<MediaFileCache> = scoped(21)
    val profileSyncServiceProvider: Provider<ProfileSyncService> = scoped(22)
    val notificationHelperProvider: Provider<NotificationHelper> = scoped(23)
    val sessionCipherProvider: Provider<SessionCipher> = scoped(24)
    val messageLockManagerProvider: Provider<MessageLockManager> = scoped(25)
    val sessionStoreProvider: Provider<SessionStore> = scoped(26)
    val groupRepositoryProvider: Provider<GroupRepository> = scoped(27)
    val groupDaoProvider: Provider<GroupDao> = scoped(28)
    val inviteRepositoryProvider: Provider<InviteRepository> = scoped(29)
    val inviteDaoProvider: Provider<InviteDao> = scoped(30)
    val groupPacketCodecProvider: Provider<GroupPacketCodec> = scoped(31)
    val reactionStoreProvider: Provider<ReactionStore> = scoped(32)
    val groupManagerProvider: Provider<GroupManager> = scoped(33)
    val contactInviteManagerProvider: Provider<ContactInviteManager> = scoped(34)
    val securityLoggerProvider: Provider<SecurityLogger> = scoped(35)
    val diagReporterProvider: Provider<DiagReporter> = scoped(36)
    val updateCheckerProvider: Provider<UpdateChecker> = scoped(37)
    val fcmTokenUploaderProvider: Provider<FcmTokenUploader> = scoped(38)
    val callControllerProvider: Provider<CallController> = scoped(39)
    val serviceHubProvider: Provider<ServiceHub> = scoped(40)
    val deepLinkStoreProvider: Provider<DeepLinkStore> = scoped(41)
    val hiddenContactsProvider: Provider<HiddenContacts> = scoped(42)
    internal val pinnedChatsStoreProvider: Provider<PinnedChatsStore> = scoped(43)
    val authUseCaseProvider: Provider<AuthUseCase> = scoped(44)
    val localIpProvider: Provider<LocalIpProvider> = scoped(45)
    val pairServerProvider: Provider<PairServer> = scoped(46)
    val pairingServiceProvider: Provider<PairingService> = scoped(47)
    val chatUseCaseProvider: Provider<ChatUseCase> = scoped(48)
    val backgroundNetworkHolderProvider: Provider<BackgroundNetworkHolder> = scoped(49)

    private fun <T : Any> scoped(id: Int): Provider<T> = DoubleCheck.provider<T>(SwitchingProvider<T>(this, id))

    fun injectSecureChatApp(app: SecureChatApp) {
        app.incomingMessageHandler = incomingMessageHandlerProvider.get()
        app.transportPrefs = transportPrefsProvider.get()
        app.turnCredentialRepository = licenseManagerProvider.get()
        app.groupChatManager = groupManagerProvider.get()
        app.pairInviteManager = contactInviteManagerProvider.get()
        app.securityLogBuffer = securityLoggerProvider.get()
        app.appUpdateRepository = updateCheckerProvider.get()
        app.messageNotificationHelper = notificationHelperProvider.get()
        app.fcmTokenRegistrar = fcmTokenUploaderProvider.get()
        app.diagReporter = diagReporterProvider.get()
        app.callController = callControllerProvider.get()
    }

    fun injectMainActivity(activity: MainActivity) {
        activity.deepLinkStore = deepLinkStoreProvider.get()
        activity.incomingMessageHandler = incomingMessageHandlerProvider.get()
        activity.deliveryWatchdog = deliveryWatchdogProvider.get()
        activity.transportPrefs = transportPrefsProvider.get()
        activity.profileSyncService = profileSyncServiceProvider.get()
        activity.appResumeCoordinator = serviceHubProvider.get()
    }

    /** The view-model classes Hilt's factory serves; the index is the ScopedSwitchingProvider id. */
    val viewModelKeys: Map<Class<*>, Boolean> = Failure.VIEW_MODELS.associateWith { true }

    /** A builder of one view-model component per view model, holding its SavedStateHandle. */
    fun viewModelComponentBuilder(): ViewModelComponentBuilder = object : ViewModelComponentBuilder {
        private var savedStateHandle: SavedStateHandle? = null

        override fun savedStateHandle(handle: SavedStateHandle): ViewModelComponentBuilder = apply { savedStateHandle = handle }

        override fun viewModelLifecycle(viewModelLifecycle: ViewModelLifecycle): ViewModelComponentBuilder = this

        override fun build(): ViewModelComponent = Failure(this@FileAttachment, checkNotNull(savedStateHandle))
    }
}
