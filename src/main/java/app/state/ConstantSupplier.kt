/*
 * Supplies a fixed value: kind 0 returns false, any other kind returns Unit.
 */
package app.state

import app.functions.NullaryFunction

class ConstantSupplier(val kind: Int) : NullaryFunction {
    override fun invoke(): Any = when (kind) {
        0 -> false
        else -> Unit
    }

    companion object {
        val FALSE_SUPPLIER = ConstantSupplier(0)
        val UNIT_SUPPLIER = ConstantSupplier(1)
    }
}
