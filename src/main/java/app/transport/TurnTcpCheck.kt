/*
 * Returns the cached TURN reachability while it is fresh. Otherwise it probes the given port and
 * then 5349, and stores the result in the probe's cache and in its reachable flow.
 */
package app.transport

import app.logging.AppLogger

class TurnTcpCheck(
    private val probe: TurnProbe,
    private val force: Boolean,
    private val host: String,
    private val port: Int
) {
    suspend fun run(): Boolean {
        val now = System.currentTimeMillis()
        val cached = probe.cachedReachable.get()
        // A failure expires after 12 s and a success after 45 s. For example, a false cached 13 s
        // ago is probed again, while a true cached 13 s ago is returned; force always probes.
        val window = if (cached == false) 12_000L else 45_000L
        if (!force && cached != null && (now - probe.lastCheckMillis.get()) < window) {
            return cached
        }
        probe.lastCheckMillis.set(now)
        // Port 5349 is tried only when the given port fails.
        val reachable = probe.isReachable(host, port) || probe.isReachable(host, 5349)
        probe.cachedReachable.set(reachable)
        probe.reachable.value = reachable
        if (reachable) {
            AppLogger.logger.info("TURN TCP $host reachable")
        } else {
            AppLogger.logger.warn("TURN TCP $host:$port / :5349 not reachable on this network")
        }
        return reachable
    }
}
