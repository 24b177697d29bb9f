package random

import app.random.RandomSupplier
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSupplier() {
    override fun createRandom(): Random {
        // The returned instance belongs to the calling thread and must not be shared.
        return ThreadLocalRandom.current()
    }
}
