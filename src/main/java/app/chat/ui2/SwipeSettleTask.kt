/*
 * Animates the swipe offset back to 0 with a default spring. UiActionHandler launches it at the
 * end of every drag, whether or not the swipe counted.
 */
package app.chat.ui2

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import kotlinx.coroutines.CoroutineScope

/**
 * Плавно возвращает смещение свайпа к нулю.
 */
class SwipeSettleTask(@JvmField val animatable: Animatable<Float, AnimationVector1D>) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        animatable.animateTo(0.0f, spring())
    }
}
