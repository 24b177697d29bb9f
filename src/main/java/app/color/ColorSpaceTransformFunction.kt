/*
 * Turns a ColorSpaceBase's encode or decode curve into a one-argument function over any Number,
 * clamping to the space's min and max.
 */
package app.color

import app.chat.ui.NumberRanges
import app.functions.UnaryFunction
import kotlin.jvm.internal.Lambda

class ColorSpaceTransformFunction(val colorSpace: ColorSpaceBase, val switchId: Int) :
    Lambda<Any?>(1), UnaryFunction {
    override fun invoke(v: Any?): Any? {
        return when (switchId) {
            // Id 0 clamps the input before encoding; with min 0 and max 1, an input of 1.5 is
            // encoded as 1.0.
            0 -> {
                val x = (v as Number).toDouble()
                colorSpace.run {
                    encodeFunction.apply(
                        NumberRanges.clamp(
                            x,
                            min,
                            max
                        )
                    )
                }
            }

            else -> {
                // Any other id decodes first and then clamps the output.
                val x = (v as Number).toDouble()
                colorSpace.run {
                    NumberRanges.clamp(
                        decodeFunction.apply(x),
                        min,
                        max
                    )
                }
            }
        }
    }
}
