package app.call

import kotlinx.coroutines.CoroutineScope

/** Collects incoming signaling messages for the controller for as long as it runs. */
class CallLoopStartJob(val controller: CallController) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // collect suspends until the incoming flow ends or the scope is cancelled.
        controller.signal.incoming.collect(CallSignalHandler(controller))
    }
}
