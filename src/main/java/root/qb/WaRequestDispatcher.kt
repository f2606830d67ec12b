/*
 * Stores statistics requests locally and uploads them as gzip-compressed JSON POST batches.
 * addRequest stores each request on a single-thread dispatcher and caps the store near 10,000
 * rows. While connected, it either sends at once or schedules a send five minutes later. sendAll
 * loads pending rows in rounds, loadBatches groups them per header, and sendBatches posts each
 * batch and deletes its rows only after an HTTP 200; on any exception sendAll retries with a fifth
 * of the round size. A successful response carrying a sid cookie replaces the current session id,
 * which later attempts send as their Cookie header.
 */
package root.qb

import android.content.Context
import android.text.TextUtils
import java.io.IOException
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.LinkedList
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import kotlin.math.ceil
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import root.parse.Request
import root.sid.SessionId
import root.stats.SznStats
import root.stats2.Config
import root.stats2.RequestBatch
import root.stats2.Host
import root.stats2.StatsStorage

/**
 * The Config supplies the host, timeouts, retry count, user agent and keep-alive choice used for
 * every upload.
 */
class WaRequestDispatcher(context: Context, @JvmField val config: Config) {
    /**
     * One-shot delayed send from addRequest; each new request cancels and replaces it, so only the
     * latest timer is pending.
     */
    var retryJob: Job? = null
    /**
     * Five-minute send loop started by startPeriodicSend and cancelled by setConnected(false).
     */
    var periodicJob: Job? = null
    @JvmField
    var connected = false
    @JvmField
    var running:Boolean = false

    /**
     * Single thread, so the insert, trim and count steps of addRequest calls run one at a time.
     */
    private val scope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * A separate single thread, so uploads from different sendAll calls never run at the same
     * moment.
     */
    private val sendScope = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    private val storage: StatsStorage =
        StatsStorage(context)

    /**
     * Groups up to count pending rows into batches by header string. A batch closes at 100 entries
     * or near 500,000 bytes. Example: 250 small rows with one header give batches of 100, 100 and
     * 50.
     */
    private fun loadBatches(count: Int): List<RequestBatch> {
        val pending = storage.statsDao.loadPendings(count)
        // batches still being filled, one per header
        val open = LinkedHashMap<String, RequestBatch>()
        val result = LinkedList<RequestBatch>()

        for (req in pending) {
            var current: RequestBatch? = open[req.header]

            // current.byteCount holds the byte total of actions already in the batch. The check runs
            // before adding, so a batch's first action is never refused. Example: header 100 +
            // byteCount 499,800 + action 150 = 500,050, so the batch closes and the action starts a
            // new one.
            if (
                current != null
                && current.header.toByteArray().size + current.byteCount + req.action.toByteArray().size
                >= 500000
            ) {
                result.add(current)
                open.remove(current.header)
                current = null
            }

            if (current == null) {
                current = RequestBatch(req.header)
                open[current.header] = current
            }

            // Keyed by row id so sendBatches can delete exactly these rows after a successful
            // upload.
            current.entries[req.id] = req.action
            current.byteCount += req.action.toByteArray().size

            // A full batch is removed from open, so the next row with this header finds no batch
            // and starts a new one.
            if (current.entries.size >= 100) {
                result.add(current)
                open.remove(current.header)
            }
        }
        // Partly filled batches follow the closed ones, in the order their headers first appeared.
        result.addAll(open.values)
        return result
    }

    /**
     * Each batch's header must be a JSON object; the actions are added as an array. The body is
     * posted up to config.retryCount times. Rows are deleted only on success, so failed batches
     * stay stored for a later sendAll; with a retryCount of zero or less nothing is sent or
     * deleted.
     */
    private fun sendBatches(batches: List<RequestBatch>) {
        val stats = SznStats.getInstance()
        // Read once per call; a non-empty sid is copied into every batch.
        var sid = stats.getSidManager().getCurrentSid()

        for (batch in batches) {

            if (sid != null && !TextUtils.isEmpty(sid.sid)) {
                batch.sid = sid.sid
            }

            var contentString: String? = null
            try {
                val content = JSONObject(batch.header)
                var cookies: List<HttpCookie?>? = null
                if (batch.sid != null && batch.sid!!.isNotEmpty()) {
                    cookies = HttpCookie.parse(batch.sid)
                }
                // Uses the first parsed cookie's value when the sid parses, otherwise the raw
                // sid.
                content.put(
                    "gsid_cookie",
                    if (cookies == null || cookies[0] == null) batch.sid
                    else cookies[0]!!.value
                )
                val actions = JSONArray()
                for (action in batch.entries.values) {
                    actions.put(JSONObject(action))
                }
                content.put("actions", actions)

                contentString = content.toString()

            } catch (e: JSONException) {
                e.toString()
            }

            // A batch whose JSON could not be built is neither sent nor deleted.
            if (contentString != null) {
                var successful = false
                var retries = this.config.retryCount
                while (retries > 0 && !successful) {
                    retries--

                    val currentSid = stats.getSidManager().getCurrentSid()

                    var conn : HttpURLConnection? = null
                    try {
                        val postBody = contentString.toByteArray()
                        if (postBody.size >= 1000000) {  // 1 MB or more is dropped as if sent
                            successful = true
                            break
                        }

                        // The setting stats.host, when given, replaces the address (run and tests: this machine).
                        val url = URL(System.getProperty("stats.host", (config.host as Host.DefaultHost).url))

                        val httpUrlConn = url.openConnection() as HttpURLConnection

                        conn = httpUrlConn

                        httpUrlConn.connectTimeout = config.connectTimeout
                        httpUrlConn.readTimeout = config.readTimeout
                        httpUrlConn.requestMethod = "POST"
                        // The body is written through GZIPOutputStream below, so the
                        // Content-Encoding header matches it.
                        httpUrlConn.setRequestProperty("Accept-encoding", "gzip")
                        httpUrlConn.setRequestProperty("Content-Encoding", "gzip")
                        httpUrlConn.setRequestProperty("Content-Type", "application/json")
                        httpUrlConn.setRequestProperty("Accept", "image/gif")
                        httpUrlConn.setRequestProperty("User-Agent", config.userAgent)
                        if (currentSid != null) {
                            httpUrlConn.setRequestProperty("Cookie", currentSid.sid)
                        }

                        if (config.keepAlive ) {
                            httpUrlConn.setRequestProperty("Connection", "keep-alive")
                        }

                        httpUrlConn.doOutput = true
                        httpUrlConn.doInput = true
                        val bytes = contentString.toByteArray(charset("UTF-8"))
                        httpUrlConn.outputStream.run {
                            GZIPOutputStream(this).run {
                                this.write(bytes)
                                // Closing the gzip stream writes its trailer; this must finish
                                // before responseCode is read.
                                this.close()
                            }
                        }

                        // Reading the code sends the request and waits for the reply; any code
                        // other than 200 counts as a failed attempt.
                        val responseCode = httpUrlConn.responseCode
                        successful = responseCode == HttpURLConnection.HTTP_OK

                        if (successful) {
                            val cookies = readCookies(httpUrlConn)
                            for (cookie: String? in cookies) {
                                storeCookie(cookie)
                            }
                        }

                    } catch (e: IOException) {
                        successful = false
                    } catch (ex: SecurityException) {
                        successful = false
                    } finally {
                        // Runs after every attempt, including failed ones and the oversized-body
                        // break.
                        conn?.disconnect()
                    }
                }
                if (successful) {
                    // Deletes exactly the rows this batch was built from.
                    val ids = batch.entries.keys.toList()
                    storage.statsDao.deleteByIds(ids)
                }
            }
        }
    }

    /**
     * Stores the whole Set-Cookie string as the new session id, stamped with the current time. A
     * cookie equal to the current sid is ignored. Later requests send the stored value as their
     * Cookie header, and sendBatches parses it with HttpCookie for gsid_cookie.
     */
    private fun storeCookie(cookie: String?) {
        val currentSid = SznStats.getInstance().getSidManager().getCurrentSid()
        val sessionCookie = currentSid?.sid
        if (cookie != null && cookie != sessionCookie) {
            val newSessionCookie: SessionId =
                SessionId(
                    cookie!!,
                    System.currentTimeMillis()
                )
            SznStats.getInstance().sidManager.updateSid(newSessionCookie)
        }
    }

    /**
     * The number of rounds comes from the row count at the start. Example: 450 rows with batchSize
     * 200 gives ceil(2.25) = 3 rounds, each loading up to 200 pending rows. On an exception the
     * size shrinks 200, 40, 8, 1; at 1 (below 5) deleteAllBut(1) runs instead of another retry.
     */
    suspend fun sendAll(batchSize: Int = 200) {
        withContext(sendScope) {
            try {
                val total = storage.statsDao.count()
                val packCount =
                    ceil(total.toDouble() / batchSize).toInt()
                for (i in 0 until packCount) {
                    val batches = loadBatches(batchSize)
                    sendBatches(batches)
                }
            } catch (e: Exception) {
                if (batchSize < 5) {
                    if (batchSize > 0) {
                        storage.statsDao.deleteAllBut(batchSize)
                    }
                } else {
                    sendAll(batchSize / 5)
                }
            }
        }
    }

    /**
     * When running, connecting restarts the periodic loop and disconnecting cancels both jobs.
     */
    fun setConnected(isConnected: Boolean) {
        connected = isConnected
        if (running) {
            if (isConnected) {
                startPeriodicSend()
            } else {
                periodicJob?.run {
                    cancel()
                    periodicJob = null
                }
                retryJob?.run {
                    cancel()
                    retryJob = null
                }
            }

        }
    }

    /**
     * Cancels any earlier loop so only one runs. The first send comes 300,000 ms (five minutes)
     * after the start, and later sends follow at the same interval.
     */
    fun startPeriodicSend() {
        periodicJob?.run {
            cancel()
        }

        periodicJob = GlobalScope.launch (scope){
            try {
                while (true) {
                    delay(300_000)
                    if (isActive) {
                        sendAll()
                    }
                }
            } catch (e: CancellationException) {
                // the job was cancelled
            } catch (e: Exception) {
                e.toString()
            }
        }
    }

    @Synchronized
    fun addRequest(req: Request, burst: Boolean) {
        GlobalScope.launch(scope) {
            storage.statsDao.insert(req)

            var count = storage.statsDao.count()
            // At 10,000 or more rows the oldest are deleted, and the count is re-read for the send
            // decision.
            if (count >= 10000) {
                storage.statsDao.deleteOldest()
                count = storage.statsDao.count()
            }
            // 100 stored rows or a burst request trigger an immediate send, but only while
            // connected.
            if ((count >= 100 || burst) && connected) {
                sendAll()
            } else if (connected) {
                // Each new request pushes the delayed send back by another five minutes.
                retryJob?.cancel()
                retryJob = GlobalScope.launch(scope) {
                    try {
                        delay(300_000L)
                        if (isActive) {
                            sendAll()
                        }
                    } catch (e: CancellationException) {
                        // the job was cancelled
                    }
                }
            }
        }
    }

    /**
     * Used only after a 200 response; returns an empty list when no sid cookie is present.
     */
    private fun readCookies(httpConnection: URLConnection): List<String> {
        val map: Map<String, List<String?>> = httpConnection.getHeaderFields()
        val result: MutableList<String> = ArrayList()
        // The "Set-Cookie" key matches in any case (the JDK's connection keeps the server's); only
        // non-empty values containing "sid=" are kept.
        val setCookieHeaders = map.entries.firstOrNull { "Set-Cookie".equals(it.key, ignoreCase = true) }?.value
        if (setCookieHeaders != null && !setCookieHeaders.isEmpty()) {
            for (cookieString in setCookieHeaders) {
                if (!TextUtils.isEmpty(cookieString) && cookieString!!.contains("sid=")) {
                    result.add(cookieString)
                }
            }
        }
        return result
    }
}
