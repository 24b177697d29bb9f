package model

/** An endpoint discovery found: its id and the detail shown beside its name. */
data class DiscoveredEndpoint(val id: String, val detail: String)
