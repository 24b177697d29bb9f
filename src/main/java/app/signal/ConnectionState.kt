package app.signal

/** The state of the signalling connection. */
enum class ConnectionState { DISCONNECTED, CONNECTING, CONNECTED, FAILED }
