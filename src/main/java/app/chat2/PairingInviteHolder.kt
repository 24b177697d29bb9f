package app.chat2

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A screen model that can ask for the own id to be copied: a non-null [copyRequest] is the text
 * waiting to be copied, and the copy action clears it once the clipboard holds it.
 */
interface PairingInviteHolder {
    val copyRequest: MutableStateFlow<String?>
}
