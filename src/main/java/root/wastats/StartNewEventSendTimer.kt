/*
 * Waits 15 seconds and then calls dispatcher.sendAll(), unless the coroutine was cancelled while
 * waiting.
 */
package root.wastats

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import root.qb.WaRequestDispatcher

suspend fun CoroutineScope.startNewEventSendTimer(dispatcher: WaRequestDispatcher) {
    try {
        // 5 × 3000 ms gives 15000 ms.
        delay(5 * 3000L)
        if (!isActive) {
            return
        }
        dispatcher.sendAll()
    } catch (e: CancellationException) {
        // the job was cancelled: nothing is sent
    } catch (e: Exception) {
        // Other exceptions from sendAll are discarded, so the timer ends quietly.
        e.toString()
    }
}
