/*
 * Saves and restores per-thread values for every ThreadContextElement in a coroutine context.
 * updateThreadContext first counts the elements, then does nothing, updates the single element
 * directly, or folds a ThreadState that collects each element's returned value in fold order.
 * restoreThreadContext must receive the value updateThreadContext returned for the same context,
 * since it picks its branch by that value's type.
 */
package root.h

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

object ThreadContextSupport {

    fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
        // A null oldState means no count was passed in, so the context is scanned here.
        val countOrElement = oldState ?: initialContextState(context)
        return when {
            countOrElement == 0 -> ZERO_MARKER
            countOrElement is Int -> context.fold(ThreadState(context, countOrElement), stateUpdater)
            else -> (countOrElement as ThreadContextElement<Any?>).updateThreadContext(context)
        }
    }

    fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
        when {
            oldState === ZERO_MARKER -> return
            oldState is ThreadState -> {
                // The index is rewound so restoring reads values from the first slot, in the same
                // order the saver wrote them.
                oldState.index = 0
                context.fold(oldState, stateRestorer)
            }
            else -> (context.fold(null, threadLocalFolder) as ThreadContextElement<Any?>).restoreThreadContext(context, oldState)
        }
    }

    val ZERO_MARKER = Symbol("ZERO")

    val countAccumulator = object : Function2<Any?, CoroutineContext.Element, Any?> {
        override fun invoke(countOrElement: Any?, element: CoroutineContext.Element): Any? {
            if (element !is ThreadContextElement<*>) return countOrElement
            // The result is 0 with no elements, the element itself with one, and the count with
            // more: for two elements the fold yields 0, then the element, then 2.
            val count = if (countOrElement is Int) countOrElement else 1
            return if (count == 0) element else count + 1
        }
    }

    fun initialContextState(context: CoroutineContext) = context.fold<Any?>(0, countAccumulator) as Any

    val threadLocalFolder = object : Function2<ThreadContextElement<*>?, CoroutineContext.Element, ThreadContextElement<*>?> {
        // Keeps the first ThreadContextElement met, which is the only one when this branch is
        // reached.
        override fun invoke(threadLocal: ThreadContextElement<*>?, element: CoroutineContext.Element) = threadLocal ?: element as? ThreadContextElement<*>
    }

    // mode 0 restores the saved values, mode 1 stores the updated ones
    class ThreadStateFold(private val mode: Int) : Function2<ThreadState, CoroutineContext.Element, ThreadState> {
        companion object {
            @JvmField
            val restorer = ThreadStateFold(0)

            @JvmField
            val saver = ThreadStateFold(1)
        }

        override fun invoke(state: ThreadState, element: CoroutineContext.Element): ThreadState {
            if (element is ThreadContextElement<*>) {
                if (mode == 0) {
                    (element as ThreadContextElement<Any?>).restoreThreadContext(state.context, state.values[state.index++])
                } else {
                    state.values[state.index++] = element.updateThreadContext(state.context)
                }
            }
            return state
        }
    }

    @JvmField
    val stateUpdater = ThreadStateFold.saver

    @JvmField
    val stateRestorer = ThreadStateFold.restorer
}
