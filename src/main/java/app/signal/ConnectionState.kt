package app.signal

/**
 * The state of the signalling connection. AUTH_FAILED: the server refused the WebSocket upgrade
 * (HTTP 401 or 403).
 */
enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED, FAILED, AUTH_FAILED }
