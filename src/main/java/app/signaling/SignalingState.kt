package app.signaling

/** The state of the signalling connection, under the name the transport uses for it. */
typealias SignalingState = app.signal.ConnectionState
