/*
 * Coroutine body that collects the GroupManager state holder's events, giving the collector the
 * launching scope; it suspends until the flow ends.
 */
package app.transport

import app.collectors.ScopedFlowCollector
import kotlinx.coroutines.CoroutineScope

class WatchdogCoroutine(
    val owner: GroupManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flowObj = owner.stateHolder.events
        flowObj.collect(ScopedFlowCollector(scope, 3, owner))
    }
}
