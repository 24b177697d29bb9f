/*
 * Uploads a token only when a user is known, running each accepted upload as a detached coroutine
 * on the IO dispatcher that calls FcmRegisterRequest.
 */
package app.domain.contacts

import app.chat.UserProfileStore
import app.transport.TransportPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class FcmTokenUploader(
    val profileStore: UserProfileStore,
    val transportPreference: TransportPrefs
) {
    fun uploadToken(token: String, enabled: Boolean) {
        val userId = profileStore.profileFlow.value.userId
        // Without a user id there is nothing to register the token under, so the call is dropped
        // silently.
        if (userId.isBlank()) return
        // A blank token is only sent when disabling the registration
        if (enabled && token.isBlank()) return

        CoroutineScope(Dispatchers.IO).launch {
            FcmRegisterRequest(userId, token, enabled).register()
        }
    }
}
