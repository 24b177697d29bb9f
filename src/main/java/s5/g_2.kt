/*
 * Supplies a lambda that builds a SemaphoreSegment from an id and predecessor.
 */
package s5

import kotlinx.coroutines.sync.SemaphoreSegment

internal object g_2 {
    val K = { id: Long, prev: SemaphoreSegment? -> SemaphoreSegment(id, prev, 0) }
}
