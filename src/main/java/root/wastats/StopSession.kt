/*
 * Ends a statistics session after a 3 s delay, working on the main dispatcher. It marks the
 * session stopped, queues an end_session action that carries connection info and the last
 * impression, clears the current impression, and stops the dispatcher's periodic and retry jobs.
 * launchStopSession starts it in GlobalScope, so the returned Job is the only handle for
 * cancelling it before the teardown runs.
 */
package root.wastats

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import org.json.JSONObject
import root.parse.Request
import root.stats2.Impression
import root.stats2.StatsSession
import root.stats2.StringParams
import root.core.Params

/** Starts [stopSession] in [context], as StatsSession.stopSession does. */
fun launchStopSession(session: StatsSession, context: CoroutineContext): Job =
    GlobalScope.launch(context) { stopSession(session) }

suspend fun CoroutineScope.stopSession(session: StatsSession) {
    delay(3000L)
    withContext(Dispatchers.Main) {
        // If the job is cancelled, all teardown is skipped and sessionStarted stays true.
        if (!isActive) {
            return@withContext
        }
        session.sessionStarted = false

        val dispatcher = session.dispatcher

        // These !! throw if the session was never set up. prepareHeader also throws without
        // Session.stats.
        val requestBuilder = session.requestBuilder!!
        val config = session.config!!

        val headerJson = requestBuilder.prepareHeader(config)
        val header = headerJson.toString()

        val params = StringParams.from(Params())
        val bodyJson = requestBuilder.prepareAction(config)
        bodyJson.put("action", "end_session")

        val dataJson = JSONObject(params)
        requestBuilder.addConnectionInfo(dataJson, session.connectivity!!.networkState)
        bodyJson.put("data", dataJson)
        // The impression is copied into the body before the next line clears it. Swapping the two
        // lines would send end_session without view, url or id.
        requestBuilder.addCurrentImpression(bodyJson)
        synchronized(Impression.lock) { Impression.current = null }
        val body = bodyJson.toString()

        dispatcher!!.addRequest(Request(header, body), false)

        dispatcher.running = (false)

        // Setting the fields to null after cancelling means a repeated stop finds no job left to
        // cancel.
        if (dispatcher.periodicJob != null) {
            dispatcher.periodicJob!!.cancel()
            dispatcher.periodicJob = null
        }

        if (dispatcher.retryJob != null) {
            dispatcher.retryJob!!.cancel()
            dispatcher.retryJob = null
        }
    }
}
