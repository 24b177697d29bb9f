package app.coroutine

import java.util.concurrent.Executors
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * The app's coroutine bodies (settings and pairing coroutines) extend [VariableArityLambda]; a
 * launch must run them on the dispatcher it names, not on the launching thread.
 */
class CoroutineDispatchTest {
    /** A one-step coroutine body in the form the app's coroutine classes take. */
    private class ThreadRecorder(
        val seen: Array<Thread?>,
        completion: Continuation<Any?>?,
    ) : VariableArityLambda(2, completion), (Any?, Any?) -> Any? {
        @Suppress("UNCHECKED_CAST")
        override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
            ThreadRecorder(seen, completion as Continuation<Any?>) as Continuation<Unit>

        override fun invoke(scope: Any?, completion: Any?): Any? =
            (create(scope, completion as Continuation<*>) as ThreadRecorder).invokeSuspend(Result.success(Unit))

        override fun invokeSuspend(result: Result<Any?>): Any? {
            seen[0] = Thread.currentThread()
            return Unit
        }
    }

    @Test
    fun launchedBodyRunsOnItsDispatcher() {
        val worker = arrayOfNulls<Thread>(1)
        val executor = Executors.newSingleThreadExecutor { Thread(it).also { t -> worker[0] = t } }
        val seen = arrayOfNulls<Thread>(1)
        try {
            runBlocking {
                @Suppress("UNCHECKED_CAST")
                val body = ThreadRecorder(seen, null) as suspend CoroutineScope.() -> Unit
                launch(executor.asCoroutineDispatcher(), block = body).join()
            }
        } finally {
            executor.shutdown()
        }
        assertSame(worker[0], seen[0])
    }
}
