package app.signal

import app.call.EventHandler
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

internal class StartConnectLambda(private val client: SignalClient, private val socket: CompletableDeferred<*>) :
    suspend (CoroutineScope) -> Nothing {
    // collects the results for as long as the scope lives; never returns normally
    override suspend fun invoke(scope: CoroutineScope): Nothing {
        // This compiles only because collect returns Nothing. Each result is handled by EventHandler
        // with the socket and 4.
        client.registrationResults.collect(EventHandler(socket, 4))
    }
}
