/*
 * Feeds drag deltas along one axis through a nested-scroll parent and the current DragEvent.
 * performDrag runs its block via mutateScroll, which stores the mutation's event in dragEvent
 * first. computeScrollDelta lets the parent consume before and after that event, and flips signs
 * when reverse is set.
 */
package app.scroll

import L0.c_2
import Q3.D0_2
import kotlin.jvm.internal.Ref

internal class DraggableState(
    var mutatorScope: ScrollMutex,
    var density: Y.p0_2,
    var flingBehavior: FlingBehavior,
    var orientation: Orientation,
    var reverse: Boolean,
    var nestedScroll: X0.d_2,
) {
    var dragPhase: Int = 1
    var dragEvent: DragEvent = androidx.compose.foundation.gestures.a_2.a

    val dragDelegate = DragDelegate(this)
    val flingRunner = C0.h_2(this, 22)

    /**
     * When nestedScroll.a is null or its W_3 is false, both parent steps are skipped and count as
     * 0L in the sum.
     */
    fun computeScrollDelta(event: DragEvent, delta: Long, source: Int): Long {
        val node = nestedScroll.a
        val parent: X0.g_2? = if (node != null && node.W_3) e1.f_2.k(node) as X0.g_2 else null
        val preConsumed = parent?.j0(source, delta) ?: 0L
        val available = c_2.h(delta, preConsumed)
        // The event sees the reversed main-axis value, and its result is reversed back before it
        // is counted as consumed.
        val consumed = reverseOffset(toOffset(event.delta(mainAxisOf(reverseOffset(
            c_2.a(available, 0.0f, if (orientation == Orientation.Horizontal) 1 else 2)))))
        )
        val left = c_2.h(available, consumed)
        val postNode = nestedScroll.a
        val postParent: X0.g_2? = if (postNode != null && postNode.W_3) e1.f_2.k(postNode) as X0.g_2 else null
        val postConsumed = postParent?.M(consumed, source, left) ?: 0L
        return c_2.i(c_2.i(preConsumed, consumed), postConsumed)
    }

    suspend fun performDrag(amount: Long): z1.o_2 {
        // shared with the drag block, which updates what is left
        val remaining = Ref.LongRef()
        // The drag block may change remaining, and its last value becomes the result.
        remaining.element = amount
        mutateScroll(Y.i0_2.Default, dragBlock(this, remaining, amount))
        val result = remaining.element
        return z1.o_2(result)
    }

    fun reverseIfNeeded(value: Float) = if (reverse) value * -1 else value

    fun reverseOffset(offset: Long) = if (reverse) c_2.j(-1f, offset) else offset

    suspend fun mutateScroll(priority: Y.i0_2, block: suspend (DragDelegate) -> Unit) {
        mutatorScope.mutate(priority) { event ->
            dragEvent = event
            block(dragDelegate)
        }
    }

    fun mainAxisOf(offset: Long) = if (orientation == Orientation.Horizontal) c_2.e(offset) else c_2.f(offset)

    fun toOffset(value: Float) = when {
        // Zero yields 0L without building an offset.
        value == 0.0f -> 0L
        orientation == Orientation.Horizontal -> D0_2.a(value, 0f)
        else -> D0_2.a(0f, value)
    }
}
