/*
 * Runs the Stats facade against a local StatsServer. setUp points the stats host and the cookie
 * URL at the server, calls Stats.init on a created activity, opens StatsStorage for its DAO and
 * waits until a SID is current. Each logged event becomes a DAO row, and sendAll drains the rows
 * through the first client's dispatcher into batches the server records. The tests compare the
 * queue count with the posted actions, the cookie, the size limits and the retries. waitFor idles
 * the main looper and polls, because queueing and SID storage finish off the test thread.
 */
package root.playback

import android.app.Activity
import android.app.Application
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.gemius.sdk.audience.BaseEvent
import cz.obrirel.radio.MainActivity
import com.gemius.sdk.internal.SdkConfig
import com.gemius.sdk.internal.SdkRegistry
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import root.nb.GemiusTracker
import root.parse.Request
import root.parse.StatsDao
import root.qb.WaRequestDispatcher
import root.sid.SidReceiver
import root.stats.SznStats
import root.stats2.Config
import root.stats2.StatsClient
import root.stats2.StatsStorage
import stubs.StatsServer

@RunWith(RobolectricTestRunner::class)
class StatsTest {
    private val server = StatsServer()
    private lateinit var app: Application
    private lateinit var controller: ActivityController<Activity>
    private lateinit var stats: SznStats
    private lateinit var storage: StatsStorage
    private lateinit var dao: StatsDao

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        System.setProperty("stats.host", server.url())
        // Set before Stats.init so the first cookie fetch reaches the server.
        Stats.CookieFetcher.cookieUrl = URL(server.url())
        controller = Robolectric.buildActivity(Activity::class.java).create()
        Stats.init(controller.get())
        stats = SznStats.getInstance()
        storage = StatsStorage(app)
        dao = storage.statsDao
        // Stats.init fetches the SID cookie when none is stored.
        // Stats.init fetches the SID cookie when none is stored.
        waitFor { stats.sidManager.currentSid != null }
    }

    @After
    fun tearDown() {
        server.close()
        System.clearProperty("stats.host")
    }

    /**
     * Up to 200 rounds of idling the main looper and sleeping 100 ms, about 20 seconds, before
     * failing.
     */
    private fun waitFor(check: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (check()) return
            Thread.sleep(100)
        }
        fail("timed out")
    }

    /**
     * Assumes the first client is the StatsClient, the order checked in
     * initBuildsSznStatsOnceWithItsTrackers.
     */
    private val dispatcher get() = (stats.clients[0] as StatsClient).session.dispatcher

    /** What the 5-minute timers do. */
    private fun sendAll() = runBlocking { dispatcher.sendAll() }

    private fun actions(batch: StatsServer.Batch): List<JSONObject> {
        val array = JSONObject(batch.body).getJSONArray("actions")
        return (0 until array.length()).map { array.getJSONObject(it) }
    }

    /**
     * Each action becomes 'action/data.action', with nothing after the slash when data has no
     * action, e.g. 'start_session/' or 'event/share'.
     */
    private fun names(batch: StatsServer.Batch) =
        actions(batch).map { it.getString("action") + "/" + it.getJSONObject("data").optString("action") }

    /**
     * The SIDs in the order they were broadcast.
     */
    private fun broadcastSids() =
        shadowOf(app).broadcastIntents.filter { it.action == "SIDResponseReceiver.ACTION_SID_RESPONSE" }.map { it.getStringExtra("_extra_sid") }

    @Test
    fun initBuildsSznStatsOnceWithItsTrackers() {
        // A second init with another activity keeps the same SznStats instance.
        Stats.init(Robolectric.buildActivity(Activity::class.java).get())
        assertSame(stats, SznStats.getInstance())
        assertEquals(listOf(StatsClient::class.java, GemiusTracker::class.java), stats.clients.map { it.javaClass })
        assertEquals(stats.installId, app.getSharedPreferences("webAnalInstallId", 0).getString("webAnalInstallId", null))
        assertEquals("1.0", SdkConfig.appVersion)
    }

    @Test
    fun resumeStartsTheSessionAndStopEndsIt() {
        controller.start().resume()
        assertTrue(shadowOf(app).registeredReceivers.any { it.broadcastReceiver is SidReceiver })
        controller.pause().stop()
        assertTrue(shadowOf(app).registeredReceivers.none { it.broadcastReceiver is SidReceiver })
        // One start_session row and one end_session row, sent together in a single batch.
        waitFor { dao.count() == 2 }
        sendAll()
        assertEquals(listOf("start_session/", "end_session/"), names(server.batches.single()))
    }

    @Test
    fun aTranslucentActivityOnTopLeavesTheSessionToEndAtTheStop() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The extra pause and resume must not end the session; other actions that MainActivity
        // logs are filtered out below.
        main.pause().resume().pause().stop()
        waitFor { dao.loadPendings(100).any { it.action.contains("end_session") } }
        sendAll()
        assertEquals(listOf("start_session/", "end_session/"), names(server.batches.single()).filter { it.endsWith("session/") })
    }

    @Test
    fun eventsAreQueuedAndSentAsGzipJsonWithTheSid() {
        val activity = controller.get()
        Stats.onShare.log()
        Stats.trackTabChange(activity, android.R.id.home)
        Stats.onPodcastSelected("p1")
        Stats.volumeTracker(7)
        Stats.onSleepTimerStarted(60L)
        Stats.onSleepTimerStopped(30L)
        Stats.onTimerFinished()
        // Seven calls give seven rows; the tab change is sent as an 'impress' with view 'home',
        // taken from android.R.id.home.
        waitFor { dao.count() == 7 }
        val sid = stats.sidManager.currentSid.sid
        sendAll()

        val batch = server.batches.single()
        assertEquals(sid, batch.cookie)
        assertEquals(listOf("event/share", "impress/", "event/podcastSelected", "event/volume",
                "event/sleepTimerStarted", "event/sleepTimerStopped", "event/sleepTimerFinished"), names(batch))
        val actions = actions(batch)
        assertEquals("home", actions[1].getString("view"))
        assertEquals("p1", actions[2].getJSONObject("data").getString("podcast"))
        // The volume goes out as a string, so 7 arrives as '7'.
        assertEquals("7", actions[3].getJSONObject("data").getString("volume"))
        assertEquals(app.packageName, JSONObject(batch.body).getString("app"))
        assertEquals(stats.installId, JSONObject(batch.body).getString("install_id"))
        assertEquals(0, dao.count())
        // The answer's cookie is the new SID, stored and broadcast.
        val newSid = stats.sidManager.currentSid.sid
        // The SID is the assertion message, so a failure shows it.
        assertTrue(newSid, newSid.startsWith("sid=") && newSid != sid)
        waitFor { app.getSharedPreferences("webAnalPrefs", 0).getString("webAnalCookie", null) == newSid }
        assertEquals(newSid, broadcastSids().last())
    }

    @Test
    fun cookieFetcherStoresTheSid() {
        assertEquals("sid=" + server.cookieSid, stats.sidManager.currentSid.sid)
        assertEquals(listOf("sid=" + server.cookieSid), broadcastSids())
    }

    @Test
    fun eventsBecomeGemiusPageViews() {
        val hits = SdkRegistry.getInstance(app).service.hits
        // Cleared so that only the podcast selection's hit is counted.
        hits.clear()
        Stats.onPodcastSelected("p1")
        val hit = hits.single()
        assertEquals("https://spir.hit.gemius.pl", hit.serverUri.toString())
        assertEquals(BaseEvent.EventType.FULL_PAGEVIEW, hit.eventType)
        assertEquals(mapOf("podcastSelected" to "podcast=p1"), hit.parameters)
    }

    @Test
    fun hundredQueuedAreSentAtOnce() {
        controller.start().resume()
        // Resume queued start_session, so 98 volume rows make 99 and nothing is sent. The next row
        // reaches 100 and is posted at once as one batch.
        repeat(98) { Stats.volumeTracker(it) }
        waitFor { dao.count() == 99 }
        assertTrue(server.batches.isEmpty())
        Stats.volumeTracker(99)
        assertEquals(100, actions(server.await(1).single()).size)
    }

    @Test
    fun batchesHoldAtMostHundredActionsAndUnder500kB() {
        val header = JSONObject().put("app", "a").toString()
        repeat(250) { dao.insert(Request(header, JSONObject().put("n", it).toString())) }
        sendAll()
        assertEquals(listOf(100, 100, 50), server.batches.map { actions(it).size })
        server.batches.clear()
        // Each row carries about 200 kB, so two rows fit under 500 kB but a third would not, and
        // five rows go as 2, 2 and 1.
        val big = "x".repeat(200_000)
        repeat(5) { dao.insert(Request(header, JSONObject().put("n", it).put("big", big).toString())) }
        sendAll()
        assertEquals(listOf(2, 2, 1), server.batches.map { actions(it).size })
        assertEquals(0, dao.count())
    }

    @Test
    fun theQueueIsCappedAtTenThousandRows() {
        // One transaction fills the queue to its cap quickly. One more event must push out the
        // oldest row, so the first pending id changes while the count stays at 10,000.
        storage.database.runInTransaction {
            repeat(10_000) { dao.insert(Request("{}", "{}")) }
        }
        val oldest = dao.loadPendings(1)[0].id
        Stats.volumeTracker(1)
        waitFor { dao.loadPendings(1)[0].id != oldest }
        assertEquals(10_000, dao.count())
    }

    @Test
    fun aFailedSendKeepsTheQueueForTheNextOne() {
        // With no SID the batch carries no cookie. The 500 leaves both rows queued, and the next
        // send posts the same two actions again.
        stats.sidManager.currentSid = null
        server.status = 500
        Stats.onShare.log()
        Stats.onTimerFinished()
        waitFor { dao.count() == 2 }
        sendAll()
        assertNull(server.batches.single().cookie)
        assertEquals(2, dao.count())
        server.status = 200
        sendAll()
        assertEquals(names(server.batches[0]), names(server.batches[1]))
        assertEquals(0, dao.count())
    }

    @Test
    fun withBatchingEnabledABatchIsPostedBeforeItsRowsGo() {
        // Every default but batching (mask without 0x100), which is on.
        val batching = WaRequestDispatcher(app, Config(app.packageName, null, 0, 0, 0, false, null, false, true, null, false, 0x6fe))
        // One row is put in directly; the batching dispatcher posts it and then deletes it.
        dao.insert(Request(JSONObject().put("app", "a").toString(), JSONObject().put("n", 1).toString()))
        runBlocking { batching.sendAll() }
        assertEquals(1, actions(server.batches.single()).single().getInt("n"))
        assertEquals(0, dao.count())
    }
}
