package app.bundle

import androidx.work.WorkInfo

/**
 * Small shared helpers that the library code calls as static functions: string joining, the hash
 * step of a value class holding a long, and the finished test of a work state.
 */
object HashUtil {
    @JvmStatic
    fun concat(vararg parts: String): String {
        val builder = StringBuilder()
        for (part in parts) {
            builder.append(part)
        }
        return builder.toString()
    }

    /** (seed + hash of value) * multiplier: one step of a 31-based field hash. */
    @JvmStatic
    fun mixLong(value: Long, seed: Int, multiplier: Int): Int {
        return (seed + value.hashCode()) * multiplier
    }

    @JvmStatic
    fun isFinished(state: WorkInfo.State): Boolean {
        return state.isFinished
    }
}
