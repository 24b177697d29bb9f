package app.call

/** The phase of the one call a controller holds: none, ringing (either side), or connected. */
enum class CallStatus {
    IDLE,
    RINGING,
    IN_CALL
}
