/*
 * Base for color spaces identified by a non-empty name, an id in -1..63 and a packed ColorModel
 * value. Subclasses supply the channel ranges and the XYZ conversions, while equality, hashing and
 * the fixed string form are built here from those three fields.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.color

import androidx.compose.ui.graphics.colorspace.ColorModel

abstract class ColorSpace2(val id: Int, val modelId: Long, val name: String) {
    init {
        if (name.length == 0) {
            throw IllegalArgumentException("The name of a color space cannot be null and must contain at least 1 character")
        }
        if (id < -1 || id > 63) {
            throw IllegalArgumentException("The id must be between -1 and 63")
        }
    }

    open fun isSrgb(): Boolean {
        return false
    }

    abstract fun getMinValue(ch: Int): Float
    abstract fun getMaxValue(ch: Int): Float
    abstract fun toXyz(r: Float, g: Float, b: Float): Long
    abstract fun fromXyz(x: Float, y: Float, z: Float): Float
    abstract fun convertTo(r: Float, g: Float, b: Float, a: Float, m: ColorSpace2): Long

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Instances are equal only if they have the same runtime class, id and name and
        // the same ColorModel.
        if (other == null || javaClass != other.javaClass) return false
        other as ColorSpace2
        if (id != other.id) return false
        if (name != other.name) return false
        // Models are compared through ColorModel wrappers, so two raw longs match only when their
        // wrappers are equal.
        return ColorModel(modelId) == ColorModel(other.modelId)
    }

    override fun hashCode(): Int {
        // Combines name, model and id with the multiplier 31, using the same fields that equals
        // checks.
        return (name.hashCode() * 31 + ColorModel(modelId).hashCode()) * 31 + id
    }

    final override fun toString(): String {
        return "$name (id=$id, model=${ColorModel(modelId)})"
    }
}
