package app.call

import chat.model.Contact
import kotlinx.coroutines.CoroutineScope

/** Looks the contact up locally first and loads it only when it is not found. */
class CallPeerFetchJob(
    val controller: CallController,
    val peerId: String
) : suspend (CoroutineScope) -> Contact? {

    override suspend fun invoke(scope: CoroutineScope): Contact? {
        // loadContact runs only when findContact returns null, and its result may still be null.
        return controller.contacts.findContact(peerId) ?: controller.contacts.loadContact(peerId)
    }
}
