package app.collectors

import app.transport.GroupManager
import app.transport.PeerTransportCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/** Flushes the queued group packets of every peer whose data channel is open, in [scope]. */
class ScopedFlowCollector(
    val scope: CoroutineScope,
    val kind: Int,
    val owner: GroupManager,
) : FlowCollector<Map<String, Boolean>> {
    override suspend fun emit(value: Map<String, Boolean>) {
        for ((peerId, open) in value) if (open) scope.launch(block = PeerTransportCoroutine(owner, peerId))
    }
}
