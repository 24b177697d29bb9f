package app.transport

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/** Re-derives the local presence every 15 s, so a call that starts or ends is noticed. */
class PresenceLoopCoroutine(val tracker: PresenceTracker) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        while (true) {
            tracker.inCall = tracker.recomputeInCall()
            tracker.recompute()
            delay(15_000L)
        }
    }
}
