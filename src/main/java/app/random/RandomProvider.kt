@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.random

import app.util.RandomPool
import java.util.Random
import kotlin.random.AbstractPlatformRandom

/**
 * Each read of impl goes back to the pool; a non-Random entry throws ClassCastException.
 */
class RandomProvider : AbstractPlatformRandom() {
    @JvmField
    val pool = RandomPool(4)

    override val impl: Random
        get() = pool.get() as Random
}
