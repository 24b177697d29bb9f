package app.work

import app.session.TaskHandler
import app.tasks.ResultSource
import app.tasks.ResultTask
import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService

/**
 * Kinds 0 and 1 run submitted tasks one at a time in submission order on the
 * wrapped executor. Kind 2 forwards to an executor and, when it rejects a
 * task, either cancels or reports the failure to [lock].
 */
public class SerialExecutor : Executor {
  @JvmField
  val queue: Any
  @JvmField
  var active: Any? = null
  @JvmField
  val executor: Any

  @JvmField
  val lock: Any
  @JvmField
  val kind: Int

  public constructor(executor: Executor) {
    this.kind = 1


    this.executor = executor
    this.queue = ArrayDeque<Runnable>()
    this.lock = Any()
  }




   constructor(
    executor: Executor,
    cancellationToken: TaskHandler,
    cancellationSource: TaskHandler,
    resultSource: ResultSource
  ) {
    this.kind = 2


    this.queue = executor
    this.executor = cancellationToken
    this.active = cancellationSource
    this.lock = resultSource
  }

  constructor(service: ExecutorService) {
    this.kind = 0


    this.executor = service
    this.queue = ArrayDeque<Runnable>()
    this.lock = Any()
  }

  override fun execute(command: Runnable) {
    when (this.kind) {
      1 -> {
        synchronized(this.lock) {
        // Runs the task, then starts the next queued one.
        @Suppress("UNCHECKED_CAST")
        (this.queue as ArrayDeque<Runnable>).offer(
          Runnable {
            try {
              command.run()
            } finally {
              scheduleNext()
            }
          })
        if (this.active == null) {
          scheduleNext()
        }
      }
        return
      }
      0 -> {
        synchronized(this.lock) {
        // Runs the task, then starts the next queued one under the lock.
        @Suppress("UNCHECKED_CAST")
        (this.queue as ArrayDeque<Runnable>).add(Runnable {
          try {
            command.run()
          } finally {
            synchronized(this.lock) {
              scheduleNext()
            }
          }
        })
        if (this.active == null) {
          scheduleNext()
        }
      }
      }
      else -> {
        try {
          (this.queue as Executor).execute(command)
        } catch (e: RuntimeException) {
          if (((this.executor as TaskHandler).task as ResultTask).isComplete()) {
            (this.active as TaskHandler).cancel()
          } else {
            (this.lock as ResultSource).setException(e)
          }
          throw e
        }
      }
    }
  }

  fun scheduleNext() {
    when (this.kind) {
      0 -> {
        // Callers hold the lock.
        @Suppress("UNCHECKED_CAST")
        val headValue = (this.queue as ArrayDeque<Runnable>).poll()
        this.active = headValue
        if (headValue != null) {
          (this.executor as ExecutorService).execute(headValue)
        }
      }
      else -> {
        synchronized(this.lock) {
        @Suppress("UNCHECKED_CAST")
        val headValue = (this.queue as ArrayDeque<Runnable>).poll()
        this.active = headValue
        if (headValue != null) {
          (this.executor as Executor).execute(headValue)
        }
      }
      }
    }
  }
}
