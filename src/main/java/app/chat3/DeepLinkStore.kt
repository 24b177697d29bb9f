package app.chat3

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The notification deep link that MainActivity received and the navigation has not yet acted on.
 * One instance for the process (the singleton component), written by MainActivity.handleIntent and
 * read by collectDeepLink and the home screen.
 */
class DeepLinkStore {
    val pending = MutableStateFlow<NotificationDeepLink?>(null)

    /** The same pending link, under the name the home screen reads it by. */
    val state: MutableStateFlow<NotificationDeepLink?> get() = pending

    /** Forgets the pending link once it has been acted on. */
    fun clear() {
        pending.value = null
    }
}
