/*
 * Creates view-model instances on request for a Hilt view-model component. get() picks one of
 * eleven constructors by switchId (0 to 10) and fills each parameter from a provider held by
 * component. The two view models that take a SavedStateHandle get it from module. Data flows one
 * way, from those providers into the new object, and nothing is kept here apart from the three
 * constructor fields. Every branch constructs a new view model, so each get() call returns a fresh
 * instance.
 */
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
     * The result is cast to T with no runtime check because T is erased, so the caller must pair
     * each id with its type. A mismatch surfaces as ClassCastException where the value is later
     * used, not here. Named arguments are evaluated in the order written, so providers are
     * resolved top to bottom. For example, switchId 2 reads deepLinkStoreProvider, then
     * updateCheckerProvider, and returns a DeepLinkViewModel. Ids 1 and 3 also read
     * module.savedStateHandle. Ids 1, 3, 5, 7 and 10 take the application Context from
     * applicationContextModule. Any id outside 0..10 throws AssertionError carrying the id.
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
            appUpdateRepository = component.updateCheckerProvider.get()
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
            appContext = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            contactRepository = component.contactRepositoryProvider.get(),
            messageRepository = component.messageRepositoryProvider.get(),
            transportPreference = component.transportPrefsProvider.get(),
            transportManager = component.peerTransportProvider.get(),
            fidoKeyManager = component.messageLockManagerProvider.get(),
            notificationHelper = component.notificationHelperProvider.get(),
            peerPresenceTracker = component.peerPresenceTrackerProvider.get(),
            avatarStore = component.contactPhotoStoreProvider.get(),
            turnCredentialRepository = component.licenseManagerProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            deepLinkStore = component.deepLinkStoreProvider.get(),
            appUpdateRepository = component.updateCheckerProvider.get(),
            hiddenContactsStore = component.hiddenContactsProvider.get(),
            pinnedChatsStore = component.pinnedChatsStoreProvider.get()
        ) as T
        // app.chat2.PairingViewModel
        6 -> PairingViewModel(
            webRtc = component.peerConnectionManagerProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            publicIpProvider = component.authUseCaseProvider.get(),
            localIpProvider = component.localIpProvider.get(),
            fidoKeyManager = component.messageLockManagerProvider.get(),
            transportManager = component.peerTransportProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            inviteRepository = component.inviteRepositoryProvider.get(),
            ratchetSessionStore = component.sessionStoreProvider.get(),
            ipPairServer = component.pairServerProvider.get(),
            ipPairClient = component.pairingServiceProvider.get(),
            avatarStore = component.contactPhotoStoreProvider.get(),
            signalingClient = component.signalClientProvider.get()
        ) as T
        // app.chat2.PairingViewModel2
        7 -> PairingViewModel2(
            appContext = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            fidoKeyManager = component.messageLockManagerProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            transportManager = component.peerTransportProvider.get()
        ) as T
        // app.chat2.ProfileViewModel
        8 -> ProfileViewModel(
            profileStore = component.userProfileStoreProvider.get(),
            fidoKeyManager = component.messageLockManagerProvider.get(),
            profileSyncService = component.profileSyncServiceProvider.get(),
            signalingClient = component.signalClientProvider.get()
        ) as T
        // app.chat2.StateViewModel
        9 -> run {
            // The logger is resolved but not passed to the view model.
            component.securityLoggerProvider.get()
            // The run block's value is its last expression, so this no-argument instance is what
            // get() returns for id 9 and what the cast applies to. The provider call above still
            // runs first. Any construction that binding performs, and any exception it throws,
            // therefore happens before the view model exists.
            StateViewModel()
        } as T
        // app.chat2.SettingsViewModel
        10 -> SettingsViewModel(
            appContext = ApplicationContextModule_ProvideContextFactory.provideContext(component.applicationContextModule),
            transportPreference = component.transportPrefsProvider.get(),
            transportManager = component.peerTransportProvider.get(),
            fidoKeyManager = component.messageLockManagerProvider.get(),
            ratchetSessionStore = component.sessionStoreProvider.get(),
            contactRepository = component.contactRepositoryProvider.get(),
            turnCredentialRepository = component.licenseManagerProvider.get(),
            webRtcSessionManager = component.peerConnectionManagerProvider.get(),
            turnReachability = component.turnProbeProvider.get(),
            networkInfoHelper = component.localAddressProviderProvider.get(),
            publicIpProvider = component.authUseCaseProvider.get(),
            securityLogBuffer = component.securityLoggerProvider.get(),
            appUpdateRepository = component.updateCheckerProvider.get(),
            profileStore = component.userProfileStoreProvider.get(),
            fcmTokenRegistrar = component.fcmTokenUploaderProvider.get(),
            diagReporter = component.diagReporterProvider.get(),
            powerSampler = component.chatUseCaseProvider.get()
        ) as T
        else -> throw AssertionError(switchId)
    }
}
