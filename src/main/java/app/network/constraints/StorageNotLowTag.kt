/*
 * Holds the prefixed WorkManager log tag for storage-not-low tracking.
 */
package app.network.constraints

import androidx.work.Logger

object StorageNotLowTag {
    val TAG: String = Logger.tagWithPrefix("StorageNotLowTracker")
}
