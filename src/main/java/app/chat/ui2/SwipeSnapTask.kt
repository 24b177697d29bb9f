/*
 * Sets the swipe offset to target in one step, without animation. snapTo also stops any animation
 * still running on the same Animatable, such as the settle spring.
 */
package app.chat.ui2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

/**
 * Мгновенно устанавливает смещение свайпа в [target].
 */
class SwipeSnapTask(
    @JvmField val animatable: Animatable<Float, AnimationVector1D>,
    @JvmField val target: Float,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        animatable.snapTo(target)
    }
}
