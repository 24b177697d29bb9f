package app.signal

import k5.n_2
import kotlinx.coroutines.CoroutineScope

/**
 * The result is whatever socket.u() returns, passed back unchanged.
 */
internal class ReceiveLambda(private val socket: n_2) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return socket.u()
    }
}
