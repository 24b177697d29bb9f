package app.chat2

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.contacts.ContactRepository
import app.data.keys.MessageLockManager
import app.transport.PeerTransport
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class PairingViewModel2(
    appContext: Context,
    val fidoKeyManager: MessageLockManager,
    val contactRepository: ContactRepository,
    val transportManager: PeerTransport,
) : ViewModel() {

    /**
     * Both start null; the read-only flows below expose these same values. resultState holds the
     * own identity (prepareIdentity), errorState the outcome of pairContact (SuccessResult or
     * ErrorResult).
     */
    val resultState = MutableStateFlow<MyIdentity?>(null)
    val result = resultState.asStateFlow()
    val errorState = MutableStateFlow<SyncStateBase?>(null)
    val error = errorState.asStateFlow()

    init {
        // Runs once per ViewModel and is cancelled when the ViewModel is cleared.
        viewModelScope.launch { prepareIdentity() }
    }
}
