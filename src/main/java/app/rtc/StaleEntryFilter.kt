/*
 * Matches chunk buffers older than 120 s at now; exactly 120000 ms is not stale.
 */
package app.rtc

internal class StaleEntryFilter(
    private val now: Long,
) : (Map.Entry<String, app.rtc.ChunkBuffer>) -> Boolean {
    override fun invoke(it: Map.Entry<String, app.rtc.ChunkBuffer>): Boolean {
        val now = now
        return now - it.value.startedAt > 120_000L
    }
}
