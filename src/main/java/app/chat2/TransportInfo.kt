/*
 * Snapshot of local, public and nearby transport addresses and readiness flags.
 */
package app.chat2

data class TransportInfo(
    val localIps: List<String>,
    val publicIp: String?,
    val link: String,
    val ipPeers: List<String>,
    val ipReady: Boolean,
    val nearby: Map<String, String>,
    val nearbyEnabled: Boolean
)
