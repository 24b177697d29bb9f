/*
 * Forwards fidoKeyManager's observed events to a PairingCollector built with kind 4, suspending
 * while collection runs.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope

class ObserverCoroutine(
    private val owner: PairingViewModel,
) {
    suspend fun run(scope: CoroutineScope) {
        owner.fidoKeyManager.observedEvents.collect(PairingCollector(owner, 4))
    }
}
