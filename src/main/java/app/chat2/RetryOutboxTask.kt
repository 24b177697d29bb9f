/*
 * Polls the contact's undelivered messages up to eight times, flushing the pending queue each
 * round and setting the status to Idle once nothing is left.
 */
package app.chat2

import kotlinx.coroutines.delay

class RetryOutboxTask(private val owner: ChatViewModel) {
    suspend operator fun invoke() {
        // Eight attempts, waiting 1s, 1.5s, 2s, ... before each
        for (attempt in 0 until 8) {
            delay(attempt * 500L + 1000L)
            val pending = owner.messageRepository.getUndeliveredForContact(owner.contactId)
            if (pending.isEmpty()) {
                owner.pendingStatusMutable.value = ChatState.Idle
                return
            }
            owner.flushPendingQueue()
            // Checking again right after the flush ends the loop without another wait; if all
            // eight rounds still find messages, the status stays as it was.
            val stillPending = owner.messageRepository.getUndeliveredForContact(owner.contactId)
            if (stillPending.isEmpty()) {
                owner.pendingStatusMutable.value = ChatState.Idle
                return
            }
        }
    }
}
