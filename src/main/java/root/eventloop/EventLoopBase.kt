package root.eventloop

import root.queue.ArrayQueue

internal abstract class EventLoopBase : EventLoop() {
  /** Use count; an unconfined use adds `1 shl 32`, any other use adds 1. */
  var refCount = 0.toLong()

  /**
   * Set once a use that is not unconfined was acquired; the loop is then shut down
   * when [refCount] drops to zero.
   */
  var shouldShutdown = false

  /** Queue of unconfined tasks, created on first use. */
  var taskQueue: ArrayQueue<DispatchedTask<*>>? = null

  /**
   * Unconfined uses count in the upper 32 bits, others in the lower ones, e.g. two unconfined and
   * three other uses give 2 * 4294967296 + 3.
   */
  fun useCount(unconfined: Boolean): Long = if (unconfined)
      4294967296L else 1L

  /**
   *  Increments the use count of this event loop.
   */
  fun acquire(unconfined: Boolean) {
    refCount += useCount(unconfined)
    if (!unconfined) shouldShutdown = true
  }

  /**
   * Decrements the use count of this event loop.
   * If [shouldShutdown] flag was set and no use is left, the loop is shut down.
   */
  fun release(unconfined: Boolean) {
    // Shutdown happens only once the count is no longer positive and a use that is not unconfined
    // was ever acquired.
    refCount -= useCount(unconfined)
    if (refCount > 0) {
      return
    }
    if (shouldShutdown) (this as EventLoopImpl).shutdown()
  }

  /** Adds a task to the unconfined queue. */
  fun enqueue(task: DispatchedTask<*>) {
    (taskQueue ?: ArrayQueue<DispatchedTask<*>>().also { taskQueue = it })
        .addLast(task)
  }

  /** Whether an unconfined use of this loop is active. */
  val isActiveUse: Boolean
    get() = refCount >= useCount(true)

  /**
   *  Runs the next queued unconfined task.
   *  Returns `true` if a task was run.
   */
  fun processUnconfinedEvent(): Boolean {
    // Returns false both when no task was ever queued and when the queue is empty.
    val queue = taskQueue ?: return false
    val task = queue.removeFirstOrNull() ?: return false
    task.run()
    return true
  }
}
