/*
 * Sends a payload through the transport's retrying send; success sets the status to Idle, while
 * failure hands off to the outbox retry loop.
 */
package app.chat2

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import timber.log.Timber

class SendWirePayloadTask(private val owner: ChatViewModel, private val peerId: String, private val payload: ByteArray) {
    suspend operator fun invoke() {
        val result = owner.transportManager.sendWithRetries(peerId, payload)
        if (result.isSuccess) {
            owner.pendingStatusMutable.value = ChatState.Idle
            Timber.e("Wire send OK – waiting delivery ACK")
        } else {
            Timber.w("Send deferred to queue: ${result.exceptionOrNull()?.message}")
            // This is launched rather than awaited, so the call returns without waiting for the
            // retries.
            owner.viewModelScope.launch { RetryOutboxTask(owner)() }
        }
    }
}
