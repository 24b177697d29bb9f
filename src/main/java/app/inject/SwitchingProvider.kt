package app.inject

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
import app.data.db.MigrationCallback
import app.data.db.Migrations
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
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import androidx.room.Room
import dagger.internal.DoubleCheck
import dagger.internal.Preconditions
import dagger.internal.Provider
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import si.privarex.securechat.data.local.AppDatabase

/**
 * Switching provider for the singleton component: builds the binding selected by [switchId].
 */
@Suppress("unused")
class SwitchingProvider<T : Any>(
    val component: FileAttachment,
    val switchId: Int,
) : Provider<T> {

    /**
     * Each call builds a fresh object for the binding picked by switchId; any id outside 0..49
     * throws AssertionError carrying that id. Dependencies come from the component's providers, so
     * whether a dependency is shared or rebuilt depends on that provider, not on this method.
     * PeerTransport (1) needs NetworkChangeMonitor (15), which needs DeliveryWatchdog (19) and
     * ProfileSyncService (22), and both of those need PeerTransport again. For that reason
     * NetworkChangeMonitor gets those two wrapped by DoubleCheck.lazy instead of resolved with get().
     * Switching them to get() would close the loop while the objects are still being built.
     * MessageRepository and SecurityLogger also take one dependency in this wrapped form.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (switchId) {

        // app.chat.IncomingMessageHandler
        0 -> IncomingMessageHandler(
            peerTransport = component.peerTransportProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            messageRepository = component.messageRepositoryProvider.get(),
            activeChatTracker = component.activeChatTrackerProvider.get(),
            notificationHelper = component.notificationHelperProvider.get(),
            sessionCipher = component.sessionCipherProvider.get(),
            profileSync = component.profileSyncServiceProvider.get(),
            groupRepository = component.groupRepositoryProvider.get(),
            inviteRepository = component.inviteRepositoryProvider.get(),
            groupCodec = component.groupPacketCodecProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            reactionStore = component.reactionStoreProvider.get()
        ) as T
        // app.transport.PeerTransport
        1 -> PeerTransport(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            nearby = component.nearbyConnectionProvider.get(),
            ip = component.ipTransportProvider.get(),
            prefs = component.transportPrefsProvider.get(),
            turnProbe = component.turnProbeProvider.get(),
            networkMonitor = component.networkChangeMonitorProvider.get(),
            peerPresenceTracker = component.peerPresenceTrackerProvider.get()
        ) as T
        // app.transport.NearbyConnection
        2 -> NearbyConnection(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.transport.IpTransport
        3 -> IpTransport(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            signal = component.signalClientProvider.get(),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            contactRepository = component.contactRepositoryProvider.get()
        ) as T
        // app.signal.SignalClient
        4 -> SignalClient(
            profileStore = component.userProfileStoreProvider.get()
        ) as T
        // app.chat.UserProfileStore
        5 -> UserProfileStore(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            photoStore = component.contactPhotoStoreProvider.get()
        ) as T
        // app.chat3.ContactPhotoStore
        6 -> ContactPhotoStore(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.rtc.PeerConnectionManager
        7 -> PeerConnectionManager(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            signal = component.signalClientProvider.get(),
            presenceStore = component.peerPresenceStoreProvider.get(),
            licenseManager = component.licenseManagerProvider.get(),
            activeChatTracker = component.activeChatTrackerProvider.get()
        ) as T
        // app.transport.PeerPresenceStore
        8 -> PeerPresenceStore() as T
        // app.data.session.LicenseManager
        9 -> LicenseManager(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.chat3.ActiveChatTracker
        10 -> ActiveChatTracker(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.contacts.ContactRepository
        11 -> ContactRepository(
            dao = component.appDatabaseProvider.get().contactDao().also { Preconditions.checkNotNullFromProvides(it) }
        ) as T
        // Room database
        12 -> run {
            // Every DAO-based case (11, 20, 28, 30, 39) reaches the database through
            // appDatabaseProvider, so they all work against whichever AppDatabase instance that
            // provider returns. The name "secure_chat.db" is fixed here. Changing it points the
            // builder at a different name from the one used before.
            val builder = Room.databaseBuilder(ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule), AppDatabase::class.java, "secure_chat.db")
            // Migrations.FIRST and Migrations.SECOND are handed over together in a single call, in
            // this order.
            builder.addMigrations(Migrations.FIRST, Migrations.SECOND)
            // Sets requireMigration and allowDestructiveMigrationOnDowngrade (the builder's own
            // fields are private).
            builder.fallbackToDestructiveMigrationOnDowngrade()
            // A new MigrationCallback is created for each database this case builds. It is added
            // to builder.d next to whatever that collection already holds.
            builder.addCallback(MigrationCallback())
            // All configuration above has to happen on builder before this call. Its result is the
            // value this case returns.
            builder.build()
        } as T
        // app.transport.TransportPrefs
        13 -> TransportPrefs(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.transport.TurnProbe
        14 -> TurnProbe(
            licenseManager = component.licenseManagerProvider.get()
        ) as T
        // app.transport.NetworkChangeMonitor
        15 -> NetworkChangeMonitor(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            localAddr = component.localAddressProviderProvider.get(),
            signal = component.signalClientProvider.get(),
            peerPresenceTracker = component.peerPresenceTrackerProvider.get(),
            turnProbe = component.turnProbeProvider.get(),
            deliveryWatchdog = DoubleCheck.lazy<DeliveryWatchdog>(component.deliveryWatchdogProvider),
            profileSyncService = DoubleCheck.lazy<ProfileSyncService>(component.profileSyncServiceProvider)
        ) as T
        // app.chat3.LocalAddressProvider
        16 -> LocalAddressProvider(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.transport.PeerPresenceTracker
        17 -> PeerPresenceTracker(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            signal = component.signalClientProvider.get(),
            presenceStore = component.peerPresenceStoreProvider.get(),
            presenceTracker = component.presenceTrackerProvider.get()
        ) as T
        // app.transport.PresenceTracker
        18 -> PresenceTracker(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.chat.DeliveryWatchdog
        19 -> DeliveryWatchdog(
            messageRepository = component.messageRepositoryProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            peerTransport = component.peerTransportProvider.get()
        ) as T
        // app.contacts.MessageRepository
        20 -> MessageRepository(
            dao = component.appDatabaseProvider.get().messageDao().also { Preconditions.checkNotNullFromProvides(it) },
            mediaFileCache = component.mediaFileCacheProvider.get(),
            contactRepository = DoubleCheck.lazy<ContactRepository>(component.contactRepositoryProvider)
        ) as T
        // app.chat.MediaFileCache
        21 -> MediaFileCache(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.transport.ProfileSyncService
        22 -> ProfileSyncService(
            profileStore = component.userProfileStoreProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            photoStore = component.contactPhotoStoreProvider.get(),
            peerPresenceTracker = component.peerPresenceTrackerProvider.get(),
            presenceTracker = component.presenceTrackerProvider.get(),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            signal = component.signalClientProvider.get()
        ) as T
        // app.chat3.NotificationHelper
        23 -> NotificationHelper(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.crypto.ratchet.SessionCipher
        24 -> SessionCipher(
            fidoKeyManager = component.messageLockManagerProvider.get(),
            store = component.sessionStoreProvider.get()
        ) as T
        // app.data.keys.MessageLockManager
        25 -> MessageLockManager(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.crypto.ratchet.SessionStore
        26 -> SessionStore(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.contacts.GroupRepository
        27 -> GroupRepository(
            dao = component.groupDaoProvider.get(),
            mediaDir = component.mediaFileCacheProvider.get()
        ) as T
        // app.chat.dao.GroupDao
        28 -> component.appDatabaseProvider.get().groupDao().also { Preconditions.checkNotNullFromProvides(it) } as T
        // app.contacts.InviteRepository
        29 -> InviteRepository(
            dao = component.inviteDaoProvider.get()
        ) as T
        // app.chat.dao.InviteDao
        30 -> component.appDatabaseProvider.get().inviteDao().also { Preconditions.checkNotNullFromProvides(it) } as T
        // app.data.files.GroupPacketCodec
        31 -> GroupPacketCodec(
            sessionCipher = component.sessionCipherProvider.get()
        ) as T
        // app.chat.ReactionStore
        32 -> ReactionStore(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.transport.GroupManager
        33 -> GroupManager(
            groupRepository = component.groupRepositoryProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            signal = component.signalClientProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            groupCodec = component.groupPacketCodecProvider.get(),
            inviteRepository = component.inviteRepositoryProvider.get(),
            notificationHelper = component.notificationHelperProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            lockManager = component.messageLockManagerProvider.get()
        ) as T
        // app.transport.ContactInviteManager
        34 -> ContactInviteManager(
            signal = component.signalClientProvider.get(),
            inviteRepository = component.inviteRepositoryProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            contactPhotoStore = component.contactPhotoStoreProvider.get(),
            notificationHelper = component.notificationHelperProvider.get()
        ) as T
        // app.chat3.SecurityLogger
        35 -> SecurityLogger(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            diagReporter = DoubleCheck.lazy<DiagReporter>(component.diagReporterProvider)
        ) as T
        // app.diag.DiagReporter
        36 -> DiagReporter(
            profileStore = component.userProfileStoreProvider.get(),
            transportPrefs = component.transportPrefsProvider.get()
        ) as T
        // app.update.UpdateChecker
        37 -> UpdateChecker(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.domain.contacts.FcmTokenUploader
        38 -> FcmTokenUploader(
            profileStore = component.userProfileStoreProvider.get(),
            transportPrefs = component.transportPrefsProvider.get()
        ) as T
        // app.call.CallController
        39 -> CallController(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            signal = component.signalClientProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            licenseManager = component.licenseManagerProvider.get(),
            contactDao = component.appDatabaseProvider.get().contactDao().also { Preconditions.checkNotNullFromProvides(it) },
            messageDao = component.appDatabaseProvider.get().messageDao().also { Preconditions.checkNotNullFromProvides(it) },
            contactPhotoStore = component.contactPhotoStoreProvider.get()
        ) as T
        // app.transport.ServiceHub
        40 -> ServiceHub(
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            profileSyncService = component.profileSyncServiceProvider.get(),
            deliveryWatchdog = component.deliveryWatchdogProvider.get(),
            licenseManager = component.licenseManagerProvider.get(),
            updateChecker = component.updateCheckerProvider.get(),
            notificationHelper = component.notificationHelperProvider.get()
        ) as T
        // app.chat3.DeepLinkStore
        41 -> DeepLinkStore() as T
        // app.chat.HiddenContacts
        42 -> HiddenContacts(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.chat.PinnedChatsStore
        43 -> PinnedChatsStore(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        // app.auth.AuthUseCase
        44 -> AuthUseCase() as T
        // app.auth.LocalIpProvider
        45 -> LocalIpProvider() as T
        // app.domain.notify.PairServer
        46 -> PairServer() as T
        // app.domain.notify.PairingService
        47 -> PairingService() as T
        // app.diag.ChatUseCase
        48 -> run {
            // The application and the values built below are resolved but not kept.
            ApplicationContextModule_ProvideApplicationFactory.provideApplication(component.applicationContextModule)
            // ChatUseCase is built with no arguments. It is the only value from this block that
            // reaches the caller.
            val chatUseCase = ChatUseCase()
            CoroutineScope(SupervisorJob() + Dispatchers.IO)
            AtomicBoolean(false)
            val flow = MutableStateFlow(emptySet<Any>())
            flow.asStateFlow()
            // This is the last expression of run, so it is what get() returns for id 48.
            chatUseCase
        } as T
        // app.transport.BackgroundNetworkHolder
        49 -> BackgroundNetworkHolder(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule)
        ) as T
        else -> throw AssertionError(switchId)
    }
}
