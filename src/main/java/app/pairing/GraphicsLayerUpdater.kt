/*
 * Shares one function class among several Compose callbacks that all write to the same pair of
 * untyped states, and the variant chooses how. Variant 0 applies a scale and offset to a graphics
 * layer. Variant 1 ignores its argument and toggles zoom. The others store a picked Uri, a
 * checkbox value or a string across the two states. Every variant returns Unit.
 */
package app.pairing

import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.GraphicsLayerScope

class GraphicsLayerUpdater(val first: MutableState<Any?>, val second: MutableState<Any?>, val variant: Int) : (Any?) -> Any {
    override fun invoke(arg: Any?): Any {
        when (variant) {
            0 -> {
                val scope = arg as GraphicsLayerScope
                // Both axes use the one scale held in first; second must hold an Offset.
                scope.scaleX = (first.value as Number).toFloat()
                scope.scaleY = (first.value as Number).toFloat()
                scope.translationX = (second.value as Offset).x
                scope.translationY = (second.value as Offset).y
            }
            1 -> {
                // Switches between the normal and a zoomed-in scale.
                val scale = first.value as Number
                // Scales above 1.05 count as zoomed, and resetting to 1.0 also clears the pan;
                // otherwise, for example from 1.0, the scale jumps to 2.5 and the current offset
                // is kept.
                if (scale.toFloat() > 1.05f) {
                    first.value = 1.0f
                    second.value = Offset.Zero
                } else {
                    first.value = 2.5f
                }
            }
            2 -> {
                val uri = arg as Uri?
                if (uri != null) {
                    first.value = uri
                    second.value = ""
                }
            }
            3 -> {
                val checked = arg as Boolean
                first.value = checked
                // Unchecking leaves second unchanged.
                if (checked) second.value = true
            }
            4 -> {
                val name = arg as String
                first.value = name
                second.value = null
            }
            else -> {
                val text = arg as String
                first.value = false
                second.value = text
            }
        }
        return Unit
    }
}
