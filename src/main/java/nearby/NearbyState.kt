package nearby

/** What the Nearby status panel shows: whether Nearby is on, and the connected endpoints (id to name). */
data class NearbyState(
    val enabled: Boolean = false,
    val connectedEndpoints: Map<String, String> = emptyMap(),
)
