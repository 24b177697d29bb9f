package app.signal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * The result is whatever socket.await() returns, passed back unchanged.
 */
internal class ReceiveLambda(private val socket: CompletableDeferred<*>) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return socket.await()
    }
}
