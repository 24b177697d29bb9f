/*
 * Listens for horizontal drags on a pointer input scope. Each drag step goes to SwipeDragHandler,
 * and the end of the drag goes to UiActionHandler with selector 0, which settles the offset and
 * calls onSwiped once the threshold is passed.
 */
package app.chat.ui2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/**
 * Отслеживает горизонтальный свайп; по окончании жеста вызывает [onSwiped], если порог пройден.
 */
class SwipeGestureTask(
    @JvmField val animatable: Animatable<Float, AnimationVector1D>,
    @JvmField val scope: CoroutineScope,
    @JvmField val onSwiped: () -> Any?,
) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(pointerScope: PointerInputScope) {
        // The argument order matches how selector 0 casts first, second and third back to the
        // animatable, the scope and the callback.
        val onDragEnd = UiActionHandler(animatable, scope, onSwiped, 0)
        val onDrag = SwipeDragHandler(animatable, scope)
        pointerScope.detectHorizontalDragGestures(
            onDragEnd = onDragEnd,
            onHorizontalDrag = onDrag,
        )
    }
}
