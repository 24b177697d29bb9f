/*
 * Checks TCP reachability through the session's turnReachability and publishes the result.
 */
package app.transport

class SessionSuspendLambda(private val session: PeerTransport) {
    suspend fun invoke() = session.publishStatus(session.turnReachability.checkTcpReachable())
}
