/*
 * Holds the user's own profile for the UI and runs profile edits in viewModelScope. The user id is
 * loaded once at creation, and saves go through SaveProfileJob. Avatar changes import the picture,
 * reload the stored profile and push it to peers. Status, action and busy can be written inside
 * the module and are exposed read-only.
 */
package app.chat2

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.UserProfileStore
import app.data.keys.MessageLockManager
import app.signal.SignalClient
import app.transport.ProfileSyncService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ProfileViewModel(
    val profileStore: UserProfileStore,
    val fidoKeyManager: MessageLockManager,
    val profileSyncService: ProfileSyncService,
    val signalingClient: SignalClient
) : ViewModel() {

    /**
     * Started eagerly with the store's current value, so profileState has a value before any
     * collector subscribes.
     */
    val profileState = profileStore.profileFlow.stateIn(viewModelScope, SharingStarted.Eagerly, profileStore.profileFlow.value)

    internal val statusSource = MutableStateFlow<String?>(null)
    val status = statusSource.asStateFlow()

    internal val actionSource = MutableStateFlow<Any?>(null)
    val action = actionSource.asStateFlow()

    internal val busySource = MutableStateFlow(false)
    val busy = busySource.asStateFlow()

    init {
        viewModelScope.launch { ProfileUserIdLoader(this@ProfileViewModel).run() }
    }

    /** Saves the name and username, then reserves the username on the server (SaveProfileJob). */
    fun updateProfile(displayName: String, userId: String) {
        viewModelScope.launch { SaveProfileJob(this@ProfileViewModel, userId, displayName).run() }
    }

    /** Stores the picked picture as the own avatar ("self") and sends the profile to the peers. */
    fun updateAvatar(uri: Uri) {
        viewModelScope.launch(Dispatchers.IO) {
            if (profileStore.avatarStore.importPhoto(uri, "self")) {
                // Reloading from the store after the import lets the new avatar appear in
                // profileState.
                profileStore.profileState.value = profileStore.loadProfile()
                profileSyncService.refreshProfiles()
            } else {
                // If the import fails, only the status message is set, and the stored profile and
                // peers stay unchanged.
                statusSource.value = "Could not read the picture"
            }
        }
    }
}
