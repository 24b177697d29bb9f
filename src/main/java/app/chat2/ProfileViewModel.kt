package app.chat2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.UserProfileStore
import app.data.keys.MessageLockManager
import app.signal.SignalClient
import app.transport.ProfileSyncService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileViewModel(
    private val profileStore: UserProfileStore,
    private val fidoKeyManager: MessageLockManager,
    private val profileSyncService: ProfileSyncService,
    private val signalingClient: SignalClient
) : ViewModel() {

    /**
     * Starts collecting immediately for the ViewModel's lifetime, seeded with the store's current
     * value so profileState never lacks a value.
     */
    val profileState = profileStore.profileFlow.stateIn(viewModelScope, SharingStarted.Eagerly, profileStore.profileFlow.value)

    private val _status = MutableStateFlow<String?>(null)
    val status = _status.asStateFlow()

    private val _action = MutableStateFlow<Any?>(null)
    val action = _action.asStateFlow()

    private val _busy = MutableStateFlow(false)
    val busy = _busy.asStateFlow()

    init {
        // Runs once per ViewModel instance and is cancelled with viewModelScope when the ViewModel
        // is cleared.
        viewModelScope.launch { ProfileUserIdLoader(this@ProfileViewModel).invoke() }
    }
}
