/*
 * Wraps a call to PairServer.handleClient in a function object that takes a scope and a
 * continuation, which is the shape of a suspend block.
 */
package app.domain.notify

import java.net.Socket
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope

/**
 * A null socket throws NullPointerException here.
 */
suspend fun handleSocket(handler: PairServer, socket: Socket?) =
    handler.handleClient(socket!!)

/**
 * The block that IpPairServerLoop launches for each accepted client: it runs handleSocket.
 */
class SocketHandlerCoroutine(
    private val handler: PairServer,
    private val socket: Socket?,
) : (CoroutineScope, Continuation<Unit>) -> Any? {
    // Runs the block in the caller's thread until it first suspends. It returns either the result
    // or the suspended marker. The scope is not used.
    override fun invoke(scope: CoroutineScope, continuation: Continuation<Unit>): Any? =
        suspend { handleSocket(handler, socket) }.startCoroutineUninterceptedOrReturn(continuation)
}
