package app.signal

import app.call.EventHandler
import k5.n_2
import kotlinx.coroutines.CoroutineScope

internal class StartConnectLambda(private val client: SignalClient, private val socket: n_2) :
    suspend (CoroutineScope) -> Nothing {
    // collects the results for as long as the scope lives; never returns normally
    override suspend fun invoke(scope: CoroutineScope): Nothing {
        // This compiles only because k returns Nothing. Each result is handled by EventHandler
        // with the socket and 4.
        client.registrationResults.k(EventHandler(socket, 4))
    }
}
