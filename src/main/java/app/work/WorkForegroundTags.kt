/*
 * Holds the prefixed logger tag for WorkForegroundRunnable.
 */
package app.work

import androidx.work.Logger

object WorkForegroundTags {

    val TAG = Logger.tagWithPrefix("WorkForegroundRunnable")
}
