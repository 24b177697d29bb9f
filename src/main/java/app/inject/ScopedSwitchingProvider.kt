package app.inject

import app.call.ui.CallViewModel
import app.chat2.ChatListViewModel
import app.chat2.ChatViewModel
import app.chat2.GroupChatViewModel
import app.chat2.InvitesViewModel
import app.chat2.PairingViewModel
import app.chat2.PairingViewModel2
import app.chat2.ProfileViewModel
import app.chat2.SettingsViewModel
import app.chat2.StateViewModel
import app.nav.DeepLinkViewModel
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory
import dagger.internal.Provider

/**
 * Switching provider for view-model bindings, built from the singleton and view-model components.
 */
@Suppress("unused")
class ScopedSwitchingProvider<T : Any>(
    val component: FileAttachment,
    val module: Failure,
    val switchId: Int,
) : Provider<T> {

    /**
     * These ids are numbered separately from SwitchingProvider and also start at 0. The same
     * number means a different binding in each class, so ids must not be reused between the two.
     * Each call builds a new view model, and an unknown id throws AssertionError carrying that id.
     * Only ChatViewModel (1) and GroupChatViewModel (3) read module.savedStateHandle. Every other
     * dependency comes from the singleton component, so view models with the same dependencies get
     * them from the same providers. SettingsViewModel (10) pulls chatUseCaseProvider, which runs
     * the id-48 block in SwitchingProvider whenever that provider builds a new value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun get(): T = when (switchId) {

        // app.call.ui.CallViewModel
        0 -> CallViewModel(component.callControllerProvider.get()) as T
        // app.chat2.ChatViewModel
        1 -> ChatViewModel(
            savedStateHandle = module.savedStateHandle,
            appContext = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            contactRepository = component.contactRepositoryProvider.get(),
            messageRepository = component.messageRepositoryProvider.get(),
            signalClassEncryptor = component.sessionCipherProvider.get(),
            fidoKeyManager = component.messageLockManagerProvider.get(),
            transportManager = component.peerTransportProvider.get(),
            activeChatTracker = component.activeChatTrackerProvider.get(),
            reactionStore = component.reactionStoreProvider.get(),
            notificationHelper = component.notificationHelperProvider.get()
        ) as T
        // app.nav.DeepLinkViewModel
        2 -> DeepLinkViewModel(
            deepLinkStore = component.deepLinkStoreProvider.get(),
            updateChecker = component.updateCheckerProvider.get()
        ) as T
        // app.chat2.GroupChatViewModel
        3 -> GroupChatViewModel(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            savedStateHandle = module.savedStateHandle,
            groupRepository = component.groupRepositoryProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            groupManager = component.groupManagerProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            signal = component.signalClientProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            activeChatTracker = component.activeChatTrackerProvider.get()
        ) as T
        // app.chat2.InvitesViewModel
        4 -> InvitesViewModel(
            groupRepository = component.groupRepositoryProvider.get(),
            groupManager = component.groupManagerProvider.get(),
            inviteRepository = component.inviteRepositoryProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            contactInviteManager = component.contactInviteManagerProvider.get()
        ) as T
        // app.chat2.ChatListViewModel
        5 -> ChatListViewModel(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            contactRepository = component.contactRepositoryProvider.get(),
            messageRepository = component.messageRepositoryProvider.get(),
            transportPrefs = component.transportPrefsProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            notificationHelper = component.notificationHelperProvider.get(),
            peerPresenceTracker = component.peerPresenceTrackerProvider.get(),
            contactPhotoStore = component.contactPhotoStoreProvider.get(),
            licenseManager = component.licenseManagerProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            deepLinkStore = component.deepLinkStoreProvider.get(),
            updateChecker = component.updateCheckerProvider.get(),
            hiddenContacts = component.hiddenContactsProvider.get(),
            pinnedChatsStore = component.pinnedChatsStoreProvider.get()
        ) as T
        // app.chat2.PairingViewModel
        6 -> PairingViewModel(
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            authUseCase = component.authUseCaseProvider.get(),
            localIpProvider = component.localIpProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            inviteRepository = component.inviteRepositoryProvider.get(),
            sessionStore = component.sessionStoreProvider.get(),
            pairServer = component.pairServerProvider.get(),
            pairingService = component.pairingServiceProvider.get(),
            contactPhotoStore = component.contactPhotoStoreProvider.get(),
            signal = component.signalClientProvider.get()
        ) as T
        // app.chat2.PairingViewModel2
        7 -> PairingViewModel2(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            lockManager = component.messageLockManagerProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            peerTransport = component.peerTransportProvider.get()
        ) as T
        // app.chat2.ProfileViewModel
        8 -> ProfileViewModel(
            profileStore = component.userProfileStoreProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            profileSyncService = component.profileSyncServiceProvider.get(),
            signal = component.signalClientProvider.get()
        ) as T
        // app.chat2.StateViewModel
        9 -> run {
            // The logger is resolved but not passed to the view model.
            component.securityLoggerProvider.get()
            StateViewModel()
        } as T
        // app.chat2.SettingsViewModel
        10 -> SettingsViewModel(
            context = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            transportPrefs = component.transportPrefsProvider.get(),
            peerTransport = component.peerTransportProvider.get(),
            lockManager = component.messageLockManagerProvider.get(),
            sessionStore = component.sessionStoreProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            licenseManager = component.licenseManagerProvider.get(),
            peerConnectionManager = component.peerConnectionManagerProvider.get(),
            turnProbe = component.turnProbeProvider.get(),
            localAddressProvider = component.localAddressProviderProvider.get(),
            authUseCase = component.authUseCaseProvider.get(),
            securityLogger = component.securityLoggerProvider.get(),
            updateChecker = component.updateCheckerProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            fcmTokenUploader = component.fcmTokenUploaderProvider.get(),
            diagReporter = component.diagReporterProvider.get(),
            chatUseCase = component.chatUseCaseProvider.get()
        ) as T
        else -> throw AssertionError(switchId)
    }
}
