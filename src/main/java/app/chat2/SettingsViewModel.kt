package app.chat2

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.UserProfileStore
import app.chat.ui.LocalizedText
import app.contacts.ContactRepository
import app.data.keys.MessageLockManager
import app.data.session.LicenseManager
import app.data.session.LicenseStatus
import app.diag.ChatUseCase
import app.diag.DiagReporter
import app.domain.contacts.FcmTokenUploader
import app.chat3.LocalAddressProvider
import app.chat3.SecurityLogger
import app.logging.AppLogger
import app.transport.PeerTransport
import app.transport.TransportPrefs
import app.transport.TurnProbe
import app.settings.ViewModelActions
import app.update.AppUpdateInfo
import app.update.UpdateChecker
import app.rtc.PeerConnectionManager
import app.crypto.ratchet.SessionStore
import app.auth.AuthUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.network.PublicIpFetcher
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Preference-backed flows use SharingStarted.Eagerly in viewModelScope. They collect from
 * construction until the ViewModel is cleared, and each starts from the current value its
 * synchronous getter returns.
 */
class SettingsViewModel(
    val appContext: Context,
    val transportPreference: TransportPrefs,
    val transportManager: PeerTransport,
    val fidoKeyManager: MessageLockManager,
    ratchetSessionStore: SessionStore,
    contactRepository: ContactRepository,
    val turnCredentialRepository: LicenseManager,
    val webRtcSessionManager: PeerConnectionManager,
    turnReachability: TurnProbe,
    val networkInfoHelper: LocalAddressProvider,
    val publicIpProvider: AuthUseCase,
    val securityLogBuffer: SecurityLogger,
    val appUpdateRepository: UpdateChecker,
    val profileStore: UserProfileStore,
    val fcmTokenRegistrar: FcmTokenUploader,
    diagReporter: DiagReporter,
    powerSampler: ChatUseCase
) : ViewModel() {

    /** Whether the data-channel transport is enabled. */
    val transportEnabled: StateFlow<Boolean> = transportPreference.dataChannelEnabled.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        transportPreference.isDataChannelEnabled()
    )

    /** Whether the nearby Bluetooth fallback is enabled. */
    val transportFallbackEnabled: StateFlow<Boolean> = transportPreference.nearbyBluetoothEnabled.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        transportPreference.isNearbyBluetoothEnabled()
    )

    /** Whether the security-key lock is enabled. */
    val fidoKeysState = MutableStateFlow(fidoKeyManager.isEnabled())
    /**
     * This is the read-only view for the UI. securityKeyToggle writes through fidoKeysState.
     */
    val fidoKeysFlow = fidoKeysState.asStateFlow()

    /** Status text explains NFC or YubiKey registration and challenge results. */
    val securityKeyStatus = MutableStateFlow<String?>(null)
    /**
     * Null means no status text to show.
     */
    val securityKeyStatusFlow = securityKeyStatus.asStateFlow()

    /** Whether FCM wake-ups are enabled. */
    val transportWeb: StateFlow<Boolean> = transportPreference.fcmWakeEnabled.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        transportPreference.isFcmWakeEnabled()
    )

    init {
        // Started eagerly from the current mode; the resulting flow is not kept.
        transportPreference.diagUploadAll.stateIn(
            viewModelScope,
            SharingStarted.Eagerly,
            transportPreference.diagUploadMode.value == "all"
        )
    }

    /** Diagnostics upload mode: "none", "we" or "all". */
    val diagUploadMode: StateFlow<String> = transportPreference.diagUploadMode.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        transportPreference.diagUploadMode.value
    )

    /** The own public key shown in the "Show my public key" dialog (KeyLookupLambda); null closes it. */
    val pendingUpload = MutableStateFlow<String?>(null)
    val pendingUploadFlow = pendingUpload.asStateFlow()

    val turnCredentialsState = turnCredentialRepository.status
    val turnCredentialsError = turnCredentialRepository.turnHost
    val turnRefreshing = MutableStateFlow(false)
    val turnRefreshingFlow = turnRefreshing.asStateFlow()

    val trialInfo = MutableStateFlow<String?>(null)
    /**
     * This is computed once here from the license status. Later status changes reach it only when
     * it is assigned again.
     */
    val validityText = MutableStateFlow(computeValidityText())
    val validityTextFlow = validityText.asStateFlow()

    val profileNameFlow = profileStore.profileFlow.stateIn(
        viewModelScope,
        SharingStarted.Eagerly,
        profileStore.profileFlow.value
    )
    /**
     * Version name "1.2" with code 34 gives "1.2 (34)". A null name shows "?", and any lookup
     * failure gives "—".
     */
    val appVersion: String = try {
        val info = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        (info.versionName ?: "?") + " (" + info.longVersionCode + ")"
    } catch (e: Exception) {
        "—"
    }
    val trialInfoFlow = trialInfo.asStateFlow()

    val diagUploadBusy = MutableStateFlow(false)
    val diagUploadBusyFlow = diagUploadBusy.asStateFlow()
    val uploadProgress = MutableStateFlow(0f)
    val uploadProgressFlow = uploadProgress.asStateFlow()
    val lastError = MutableStateFlow("")
    val lastErrorFlow = lastError.asStateFlow()
    val lastMessage = MutableStateFlow<String?>(null)
    val lastMessageFlow = lastMessage.asStateFlow()
    /** The newer version found by the last update check (UpdateCheckJob); null when none. */
    val pendingAction = MutableStateFlow<AppUpdateInfo?>(null)
    val pendingActionFlow = pendingAction.asStateFlow()
    val advancedMode = MutableStateFlow(false)
    val advancedModeFlow = advancedMode.asStateFlow()
    val verboseLogging = MutableStateFlow(false)
    val verboseLoggingFlow = verboseLogging.asStateFlow()
    val pendingDialog = MutableStateFlow<String?>(null)
    val pendingDialogFlow = pendingDialog.asStateFlow()
    val lastLicenseFetchLogFlow = MutableStateFlow(false)
    val lastLicenseFetchErrorFlow = MutableStateFlow<String?>(null)
    val logBuffer = securityLogBuffer.entriesFlow

    /** Transport snapshot keeps active path, fallbacks, and nearby state in one UI model. */
    val transportInfo = MutableStateFlow(
        TransportInfo(
            localIps = emptyList(),
            publicIp = null,
            link = "",
            ipPeers = emptyList(),
            ipReady = false,
            nearby = emptyMap(),
            nearbyEnabled = false
        )
    )
    /**
     * This starts as an empty snapshot, with ipReady and nearbyEnabled false, until transportInfo
     * is replaced.
     */
    val transportInfoFlow = transportInfo.asStateFlow()

    /**
     * A license that is neither active nor pending reads "Not set". A null or non-positive
     * validUntil reads "Unlimited". validUntil is in seconds, so 86400 becomes 86400000 ms and
     * formats as 02.01.1970 00:00 when the default time zone is UTC.
     */
    fun computeValidityText(): String {
        val ts = turnCredentialRepository.status.value
        // A saved key that has not (yet) given valid credentials counts as pending.
        if (!ts.active && !ts.hasKey) {
            return LocalizedText.pick("Not set", "Ni nastavljeno")
        }
        val epochSeconds = ts.expiresAtEpochSec ?: return LocalizedText.pick("Unlimited", "Neomejeno")
        if (epochSeconds <= 0L) {
            return LocalizedText.pick("Unlimited", "Neomejeno")
        }
        val dateString =
            SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(Date(epochSeconds * 1000))
        val prefix = if (ts.isTrial) LocalizedText.pick("Trial until ", "Preizkus do ") else ""
        return prefix + dateString
    }

    /**
     * This returns at once. The work is cancelled if the ViewModel is cleared first.
     */
    fun refresh() {
        viewModelScope.launch { runRefresh() }
    }

    /**
     * This returns at once. The toggle runs in viewModelScope and is cancelled with it.
     */
    fun toggle(enabled: Boolean) {
        viewModelScope.launch { runToggle(enabled) }
    }

    /**
     * Only the exact strings "we" and "all" are kept. Anything else, including "ALL" or an empty
     * string, is stored as "none".
     */
    fun setDiagUploadMode(mode: String) {
        val normalized = when (mode) {
            "we", "all" -> mode
            else -> "none"
        }
        // apply() writes to disk asynchronously, so the in-memory values below are set without
        // waiting for it.
        transportPreference.prefs.edit()
            .putString("diag_upload_mode", normalized)
            // Keep the derived boolean in sync with the mode.
            .putBoolean("diag_upload_all", normalized == "all")
            .apply()
        // Both in-memory values are set together so readers never see the mode and the "all" flag
        // disagree.
        transportPreference.diagUploadModeState.value = normalized
        transportPreference.diagUploadAllState.value = normalized == "all"
        AppLogger.e("Diag upload mode = $normalized")
    }


    @JvmName("computedValidityText")
    fun getValidityText(): String = computeValidityText()

    /** The licence screen's Save: a masked field stands for the stored key (ActivateLicenseAction). */
    fun saveLicense(name: String, key: String, keyMasked: Boolean) {
        val licenseKey = if (keyMasked) turnCredentialRepository.getLicenseKey() else key
        viewModelScope.launch { ActivateLicenseAction(this@SettingsViewModel, name, licenseKey).invoke() }
    }

    /** The licence screen's Check (TurnRefreshJob). */
    fun checkLicense() {
        viewModelScope.launch { TurnRefreshJob(this@SettingsViewModel).invoke() }
    }

    /** The licence screen's Clear (ViewModelActions kind 3). */
    fun clearLicense() {
        ViewModelActions(this, 3).invoke()
    }

    /** "Check for updates" (UpdateCheckJob); a newer version lands in [pendingAction]. */
    fun checkForUpdates() {
        viewModelScope.launch { UpdateCheckJob(this@SettingsViewModel).invoke() }
    }

    /** "Download" of the version the check found (UpdateDownloadCoroutine). */
    fun downloadUpdate(info: AppUpdateInfo) {
        viewModelScope.launch { UpdateDownloadCoroutine(this@SettingsViewModel, info).invoke() }
    }

    /** "Send comment" (SendFeedbackJob); the outcome is shown through [pendingDialog]. */
    fun sendFeedback(comment: String) {
        viewModelScope.launch { SendFeedbackJob(this@SettingsViewModel, comment).invoke() }
    }

    /** The data-channel switch: SetDataChannelJob turns the IP transport on or off. */
    private suspend fun runToggle(enabled: Boolean) {
        SetDataChannelJob(enabled, this).invoke()
    }

    /** Fills [transportInfo] from the transport, the local addresses and the public IP. */
    private suspend fun runRefresh() {
        val localIps = try { networkInfoHelper.getLocalIpv4Addresses() } catch (e: Exception) { emptyList() }
        val status = transportManager.statusFlow.value
        val publicIp = withContext(Dispatchers.IO) {
            try { PublicIpFetcher.fetchPublicIp(publicIpProvider) } catch (e: Exception) { null }
        }
        transportInfo.value = TransportInfo(
            localIps = localIps,
            publicIp = publicIp,
            link = status.detail ?: status.channel.name,
            ipPeers = transportManager.getPeerIds(),
            ipReady = transportManager.ip.connectionState.value.isReady,
            nearby = HashMap(transportManager.nearby.endpointNames),
            nearbyEnabled = transportPreference.isNearbyBluetoothEnabled()
        )
    }
}
