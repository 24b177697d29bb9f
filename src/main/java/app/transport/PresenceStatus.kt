package app.transport

/** A peer's presence, sent by name in presence frames and signalling messages. */
enum class PresenceStatus { ONLINE, AWAY, OFFLINE }
