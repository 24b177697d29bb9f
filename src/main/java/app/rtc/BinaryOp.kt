/*
 * Two-argument function object whose kind picks the operation: integer sum or increment, adding a
 * CoroutineContext.Element to a context, counting ThreadContextElement entries, or picking one of
 * them.
 */
package app.rtc

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

internal class BinaryOp(private val kind: Int) : (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        return when (kind) {
            0 -> { val a = p1 as Int; val b = p2 as Int; b + a }
            1 -> { val a = p1 as Boolean; val b = p2 ?: return a; a }
            2 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            3 -> (p1 as CoroutineContext).plus(p2 as CoroutineContext.Element)
            4 -> { val a = p1 as Int; val b = p2; a + 1 }
            5 -> {
                val acc = p1; val e = p2 as CoroutineContext.Element
                // Non-Int accumulators count as 1 and a zero accumulator yields the element
                // itself; otherwise each ThreadContextElement adds one, e.g. 2 becomes 3.
                if (e is ThreadContextElement<*>) { val n = (acc as? Int ?: 1).takeIf { it != 0 } ?: return e; n + 1 } else acc
            }
            // Returns p1 if it is a ThreadContextElement, else p2 if it is one, else null.
            6 -> { val a = p1 as? ThreadContextElement<*> ?: (p2 as? ThreadContextElement<*>) ?: return null; a }
            else -> { val a = p1; val b = p2; a }
        }
    }
}
