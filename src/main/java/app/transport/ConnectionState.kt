package app.transport

/** The state of one transport (IP data channel or Nearby) as the status line shows it. */
data class ConnectionState(
    val channel: ChannelType,
    val peerId: String? = null,
    val isReady: Boolean,
    val quality: String? = null,
    val turnReachable: Boolean? = null,
    val detail: String? = null,
)
