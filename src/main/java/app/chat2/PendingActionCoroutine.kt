/*
 * Forwards fidoKeyManager's pending actions to a PairingCollector built with kind 3, suspending
 * while collection runs.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope

class PendingActionCoroutine(
    private val owner: PairingViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        owner.fidoKeyManager.pendingActions.collect(PairingCollector(owner, 3))
    }
}
