package app.domain.notify

import java.net.Socket

suspend fun handleSocket(handler: PairServer, socket: Socket?) =
    handler.handleClient(socket!!)
