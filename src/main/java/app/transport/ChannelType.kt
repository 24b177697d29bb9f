package app.transport

/** The channel a peer is reached over. */
enum class ChannelType { NONE, NEARBY, IP_WIFI, IP_LTE }
