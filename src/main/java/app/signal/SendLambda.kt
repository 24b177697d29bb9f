package app.signal

import k5.n_2
import kotlinx.coroutines.CoroutineScope

/**
 * Same body as ReceiveLambda: it returns socket.u() directly.
 */
internal class SendLambda(private val socket: n_2) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return socket.u()
    }
}
