package app.signal

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Same body as ReceiveLambda: it returns socket.await() directly.
 */
internal class SendLambda(private val socket: CompletableDeferred<*>) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        return socket.await()
    }
}
