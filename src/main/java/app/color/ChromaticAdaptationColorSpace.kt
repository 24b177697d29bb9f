/*
 * Builds one 3x3 matrix that takes linear RGB in the source space to linear RGB in the target
 * space, going through XYZ and, when the white points differ, adapting both sides to the D50
 * reference white with the Bradford transform. convertColor linearizes each channel with the
 * source curve, multiplies by that matrix, re-encodes with the target's delinearize and packs the
 * result as a color of the target space.
 */
package app.color

import app.graphics.AppColors
import app.graphics.ColorComponents

/**
 * Converts colors from [source] to [target], adapting the white point with the Bradford
 * matrix when the two white points differ.
 */
class ChromaticAdaptationColorSpace(
    val source: ColorSpaceBase,
    val target: ColorSpaceBase,
    method: Int) :
        ColorConnector(target, source, target, null)
{
    /**
     * The matrix is stored column-major, so element 3*col+row is read, as the products in
     * convertColor show.
     */
    val adaptationMatrix: FloatArray
    init {
        val output = target.whitePoint
        val input = source.whitePoint
        val `is` = ChromaticAdaptation.isSameWhitePoint(input, output)
        var sourceXyz = source.toXyzMatrix
        var targetXyz = target.fromXyzMatrix
        if (`is`) {
            // With matching white points, the target's from-XYZ matrix is applied after the
            // source's to-XYZ matrix, and no adaptation step is needed.
            adaptationMatrix = ChromaticAdaptation.multiply(targetXyz, sourceXyz)
        } else {
            val sourceWhite = input.toArray()
            val targetWhitePoint = target.whitePoint
            val targetWhite = targetWhitePoint.toArray()
            val defaultWhitePoint = ChromaticAdaptation.defaultWhitePoint
            val isSourceDefault = ChromaticAdaptation.isSameWhitePoint(input, defaultWhitePoint)
            val xyzD50: FloatArray = ChromaticAdaptation.cielabD50WhitePoint
            val matrix = AdaptationMatrices.bradford.transform
            var m: FloatArray
            // A source white other than the default is carried to D50 by the Bradford transform,
            // and that step is folded into the source's to-XYZ matrix.
            if (!isSourceDefault) {
                val d50 = xyzD50.copyOf(3)
                m = ChromaticAdaptation.adapt(matrix, sourceWhite, d50)
                sourceXyz = ChromaticAdaptation.multiply(m, sourceXyz)
            }
            if (!ChromaticAdaptation.isSameWhitePoint(targetWhitePoint, defaultWhitePoint)) {
                val d50 = xyzD50.copyOf(3)
                m = ChromaticAdaptation.adapt(matrix, targetWhite, d50)
                // The target side is adapted in the same way and then inverted, so the matrix maps
                // adapted XYZ back to target RGB.
                targetXyz = ChromaticAdaptation.invert(
                    ChromaticAdaptation.multiply(m, target.toXyzMatrix))
            }
            if (method == SimpleChromaticAdaptation) {
                // This is the per-channel ratio of the two whites; for example, a source Z of 0.5
                // against a target Z of 1.0 gives a factor of 0.5 for Z.
                m = floatArrayOf(sourceWhite[0]/targetWhite[0],
                    sourceWhite[1]/targetWhite[1], sourceWhite[2]/targetWhite[2])
                sourceXyz = ChromaticAdaptation.scale(m, sourceXyz)
            }
            adaptationMatrix = ChromaticAdaptation.multiply(targetXyz, sourceXyz)
        }
    }

    override fun convertColor(argb: Long): Long {
        var r = ColorComponents.red(argb)
        var g = ColorComponents.green(argb)
        var b = ColorComponents.blue(argb)
        val a = ColorComponents.alpha(argb)
        val lnr = source.linearize
        r = lnr.apply(r.toDouble()).toFloat()
        g = lnr.apply(g.toDouble()).toFloat()
        b = lnr.apply(b.toDouble()).toFloat()
        // The intermediate values are not clamped
        val matrix = adaptationMatrix
        // With the identity matrix, linear (0.5, 0.2, 0.1) passes through unchanged, while a
        // nonzero entry at index 3 mixes green into red.
        val vr = r*matrix[0] + g*matrix[3] + b*matrix[6]
        val vg = r*matrix[1] + g*matrix[4] + b*matrix[7]
        val vb = r*matrix[2] + g*matrix[5] + b*matrix[8]
        val delin = target.delinearize
        r = delin.apply(vr.toDouble()).toFloat()
        g = delin.apply(vg.toDouble()).toFloat()
        b = delin.apply(vb.toDouble()).toFloat()
        return AppColors.color(r, g, b, a, target)
    }

    companion object {
        const val SimpleChromaticAdaptation = 3
    }
}
