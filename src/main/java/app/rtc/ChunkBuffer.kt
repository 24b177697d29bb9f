/*
 * Holds numbered byte parts toward a declared total, stamped with its creation time.
 */
package app.rtc

import java.util.HashMap

data class ChunkBuffer(
    val total: Int,
    val parts: HashMap<Int, ByteArray>,
    val startedAt: Long = System.currentTimeMillis(),
) {
    override fun toString(): String = "ChunkBuf(total=$total, parts=$parts, startedAt=$startedAt)"
}
