/*
 * Holds an arbitrary wrapped value; both toString and the log tag use the name
 * NetworkRequestCompat.
 */
package app.work

import androidx.work.Logger

data class NetworkRequestWrapper(val wrapped: Any?) {
    override fun toString(): String = "NetworkRequestCompat(wrapped=$wrapped)"

    companion object {
        @JvmField
        val TAG: String = Logger.tagWithPrefix("NetworkRequestCompat")
    }
}
