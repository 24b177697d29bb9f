package app.chat3

import kotlinx.coroutines.flow.MutableStateFlow

/** The deep link of the notification that opened the app, held until a screen has handled it. */
class DeepLinkStore {
    val pending = MutableStateFlow<NotificationDeepLink?>(null)

    fun clear() {
        pending.value = null
    }
}
