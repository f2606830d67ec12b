package root.playback

import android.app.Activity
import java.net.HttpURLConnection
import java.net.URL

/**
 * The app's stats facade over SznStats. Java reads the members as statics.
 */
object Stats {

    @JvmStatic
    fun init(activity: Activity) {
    }

    @JvmStatic
    fun trackTabChange(activity: Activity, itemId: Int) {
    }

    class EventLog(val action: String) {
        fun log() {
        }
    }

    @JvmField
    val onShare = EventLog("share")

    @JvmField
    val onPodcastSelected: (String) -> Unit = { }

    @JvmField
    val volumeTracker: (Int) -> Unit = { }

    @JvmField
    val onSleepTimerStarted: (Long) -> Unit = { }

    @JvmField
    val onSleepTimerStopped: (Long) -> Unit = { }

    @JvmField
    val onTimerFinished: () -> Unit = { }

    object CookieFetcher {
        @JvmField
        var cookieUrl: URL = URL("https://stats.example/sid")

        @JvmField
        var cookieRequestHandler: (HttpURLConnection) -> Unit = { }

        fun submit() {
        }
    }
}
