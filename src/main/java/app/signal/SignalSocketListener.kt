package app.signal

import kotlinx.coroutines.launch
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The WebSocketListener that SignalClient.connect builds for each socket (kind 25 of the
 * decompiled SessionHelper). On open the client is connected, registers again, and starts the
 * 25 s app ping and the hello post; every text frame goes to handleMessage. When the current socket
 * closes or fails, the client is disconnected and a reconnect is scheduled; the events of a socket
 * that connect has already replaced are ignored.
 */
internal class SignalSocketListener(private val client: SignalClient) : WebSocketListener() {
    override fun onOpen(webSocket: WebSocket, response: Response) {
        // connect may not have stored the socket yet, and the register below goes out on it.
        client.webSocket = webSocket
        client.isConnected = true
        // A successful open resets the back-off, so the next drop retries after 2 s again.
        client.reconnectAttempts.set(0)
        client._connectionState.value = ConnectionState.CONNECTED
        client.reRegister()
        client.scope.launch(block = PingLambda(client))
        client.scope.launch(block = HelloPostLambda(client))
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        client.handleMessage(text)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        webSocket.close(1000, null)
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) =
        lost(webSocket, ConnectionState.DISCONNECTED)

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) =
        lost(webSocket, if (response?.code == 401 || response?.code == 403) ConnectionState.AUTH_FAILED else ConnectionState.FAILED)

    private fun lost(webSocket: WebSocket, state: ConnectionState) {
        if (client.webSocket !== webSocket) return
        client.isConnected = false
        client._connectionState.value = state
        client.scheduleReconnect()
    }
}
