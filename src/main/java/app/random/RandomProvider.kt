package app.random

import app.util.RandomPool
import java.util.Random

/**
 * Each read of random goes back to the pool; a non-Random entry throws ClassCastException.
 */
class RandomProvider : RandomSupplier() {
    @JvmField
    val pool = RandomPool(4)

    override val random: Random
        get() = pool.get() as Random
}
