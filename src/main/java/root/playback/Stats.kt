package root.playback

import android.app.Activity
import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import root.nb.GemiusTracker
import root.stats.SznStats
import root.stats2.Config
import root.stats2.Host
import root.stats2.StatsClient
import root.events.Event
import root.events.StatsEvent
import root.events.ImpressionEvent
import root.kb.Session
import root.tracking.SznStatsConfig
import root.events.Tracker

/**
 * The app's stats facade over SznStats and its trackers (WA stats and Gemius). Java reads the
 * members as statics.
 */
object Stats {
    /** The Gemius script identifier; the real one is not in the repo. */
    private const val GEMIUS_IDENTIFIER = "cz.obrirel.radio"

    /** Builds SznStats once per process (one Application), with its WA and Gemius trackers. */
    @JvmStatic
    fun init(activity: Activity) {
        val app = activity.application
        if (Session.stats?.application === app) {
            return
        }
        val trackers = ArrayList<Tracker>()
        val stats = SznStats(app, SznStatsConfig(true), trackers)
        // The trackers come after SznStats has set the holder: GemiusTracker reads the app
        // version from it. Every Config argument takes its default (mask bits 2 to 0x400).
        trackers.add(StatsClient(app, Config(app.packageName, null, 0, 0, 0, false, null, false, false, null, false, 0x7fe)))
        trackers.add(GemiusTracker(app, GEMIUS_IDENTIFIER, app.packageName, null, 8))
        if (stats.sidManager.currentSid == null) {
            CookieFetcher.fetch()
        }
    }

    private fun dispatch(event: StatsEvent) {
        Session.stats?.dispatchEvent(event, false)
    }

    private fun event(action: String, key: String? = null, value: Any? = null): Event {
        val event = Event(action)
        if (key != null) {
            event.put(key, value)
        }
        return event
    }

    /** A bottom-navigation tab shown: an impression named after the menu item. */
    @JvmStatic
    fun trackTabChange(activity: Activity, itemId: Int) {
        dispatch(ImpressionEvent(activity.resources.getResourceEntryName(itemId), null))
    }

    class EventLog(val action: String) {
        fun log() = dispatch(event(action))
    }

    @JvmField
    val onShare = EventLog("share")

    @JvmField
    val onPodcastSelected: (String) -> Unit = { dispatch(event("podcastSelected", "podcast", it)) }

    @JvmField
    val volumeTracker: (Int) -> Unit = { dispatch(event("volume", "volume", it)) }

    @JvmField
    val onSleepTimerStarted: (Long) -> Unit = { dispatch(event("sleepTimerStarted", "seconds", it)) }

    @JvmField
    val onSleepTimerStopped: (Long) -> Unit = { dispatch(event("sleepTimerStopped", "seconds", it)) }

    @JvmField
    val onTimerFinished: () -> Unit = { dispatch(event("sleepTimerFinished")) }

    /** Fetches the SID cookie from the stats host and stores it through the SidManager. */
    object CookieFetcher {
        @JvmField
        var cookieUrl: URL = URL(System.getProperty("stats.host", Host.DefaultHost().url))

        @JvmField
        val cookieRequestHandler: (HttpURLConnection) -> Unit = { connection ->
            try {
                val mainHandler = Handler(Looper.getMainLooper())
                val fields = connection.headerFields.entries.filter { "Set-Cookie".equals(it.key, ignoreCase = true) }
                for (header in fields.flatMap { it.value }) {
                    for (cookie in HttpCookie.parse(header)) {
                        if (cookie.name == "sid") {
                            mainHandler.post(CookieSaver(cookie))
                        }
                    }
                }
            } finally {
                connection.disconnect()
            }
        }

        fun submit() {
            SubmitTask(this).invoke()
        }

        fun fetch() {
            thread {
                try {
                    submit()
                } catch (e: IOException) {
                    // no SID this time; the next start tries again
                }
            }
        }
    }
}
