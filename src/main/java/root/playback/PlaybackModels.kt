/*
 * Turns podcast episodes and live radio on-air items into the track, metadata, volume and
 * network-availability objects used by PlayerManagement, and adds small Android helpers for
 * binding the management service, audio and connectivity. Each track carries a list of metas: a
 * ShowSeriesEpisode, a recoloured notification config, media tags, an analytics payload and, when
 * a Context is given, a PendingIntent that opens MainActivity. Title, subtitle and artwork are not
 * stored separately but read back from that list, so what the builders put in it decides what the
 * player shows. The radio path first builds on-air metadata with onAirMetadata, then unwraps it
 * and appends the live and audio tags. Shared state is limited to the formatters, constants and
 * main-thread Handler held by the object.
 */
package root.playback

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import cz.obrirel.radio.MainActivity
import cz.obrirel.radio.service2.MngService
import java.math.BigInteger
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit
import root.media.Artwork
import root.media.MediaTag
import root.media.Meta
import root.media.Payload
import root.fb.PlayerManagement
import root.parse.ContentItem

object PlaybackModels {
    /**
     * Posts work to the main looper, so callbacks run on the UI thread whatever thread posts them.
     */
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * These come out as the plain values 0f, 1f, 2.0 and 0.0.
     */
    val zeroFloat = BigInteger.ZERO.toFloat()
    val oneFloat = BigInteger.ONE.toFloat()
    val twoDouble = (BigInteger.ONE + BigInteger.ONE).toDouble()
    val zeroDouble = BigInteger.ZERO.toDouble()
    /**
     * Evaluates to 1000.
     */
    @JvmField
    val oneSecondMillis = TimeUnit.SECONDS.toMillis(1)

    /**
     * All three formatters below share this locale, so times and dates follow Czech conventions
     * whatever the device locale is.
     */
    val czechLocale: Locale = Locale("cs", "CZ")
    @JvmField
    val timeFormat: DateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, czechLocale)
    val dateFormat: DateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, czechLocale)
    val dateTimeFormat: DateFormat = SimpleDateFormat.getDateTimeInstance(
        SimpleDateFormat.LONG,
        SimpleDateFormat.MEDIUM,
        czechLocale
    )

    // Stop only, no seeking; the colour is set per item.
    val defaultOptions = Payload.NotificationConfig(true, false, false, false, false, 0, true)
    /**
     * The podcast builder uses this config, recoloured per episode with withColor.
     */
    val liveOptions = Payload.NotificationConfig(true, true, false, true, true, 0, true)

    /**
     * Produces an analytics payload with an empty id and a duration of -1, through the defaults of
     * emptyTrack.
     */
    val videoItemMapper = { videoName: String ->
        emptyTrack(videoName)
    }
    /**
     * The analytics name comes from buildSubtitle, so speaker "S" and programme "P" give the name
     * "S - P".
     */
    val onAirItemMapper = { onAir: ContentItem.OnAir ->
        videoItemMapper(
            buildSubtitle(onAir.speaker, onAir.programme).toString()
        )
    }

    /**
     * Only the name, id and duration vary between callers, and the other fields are fixed.
     */
    fun emptyTrack(videoName: String = "", videoId: String = "", durationSec: Long = -1L): Payload.AnalyticsPayload.NonStreamAnalytics =
        Payload.AnalyticsPayload.NonStreamAnalytics("", videoId, false, false, false, videoName, "", "SERVICE_ID", durationSec, null)

    // The config with only its colour changed (mask 95 keeps every other field).
    private fun Payload.NotificationConfig.withColor(color: Int): Payload.NotificationConfig =
        Payload.NotificationConfig.`copy$default`(this, false, false, false, false, false, color, false, 95)

    /**
     * The image path is appended directly to the base, with no separator added, so imageUrl must
     * fit the base URL as it is.
     */
    @JvmStatic
    fun ContentItem.Speaker.artwork(): Artwork = Payload.Artwork(System.getProperty("radio.url", "https://radio.example/") + imageUrl)

    /**
     * The separator is added only for a non-empty artist: artist "X" and title "Y" give "X - Y",
     * and an empty artist gives just "Y".
     */
    @JvmStatic
    fun ContentItem.Song.songFormat(): CharSequence =
        StringBuilder()
            .append(artist)
            .append(if (!TextUtils.isEmpty(artist)) " - " else "")
            .append(title)

    /**
     * Availability comes from the episode's own online flag, and its display fields come from the
     * last matching entries in the metas.
     */
    private data class PodcastPlaybackModel(
        private val playbackLink: String,
        private val id: String?,
        val isOnline: Boolean,
        private val meta: Collection<Meta>?
    ) : PlayerManagement.TrackItem {
        override fun isAvailable(): Boolean = isOnline

        override fun getId(): String? = id

        override fun isRadio(): Boolean = false

        override fun getLink(): String = playbackLink

        override fun getMetas(): Collection<Meta>? = meta

        override fun getArtwork(): Artwork? = meta.artwork()

        override fun getTitle(): CharSequence? = meta.showSeriesEpisode()?.episode

        override fun getSubtitle(): CharSequence? = meta.showSeriesEpisode()?.show
    }

    /**
     * The link is the RadioLink's link, and all display data comes from the metas built in
     * buildRadioPlayback.
     */
    private data class RadioPlaybackModel(
        private val playbackLink: String,
        private val meta: Collection<Meta>?
    ) : PlayerManagement.TrackItem {
        /**
         * A radio stream is always available, has no id and is always the radio.
         */
        override fun isAvailable(): Boolean = true

        override fun getId(): String? = null

        override fun isRadio(): Boolean = true

        override fun getLink(): String = playbackLink

        override fun getMetas(): Collection<Meta>? = meta

        override fun getArtwork(): Artwork? = meta.artwork()

        override fun getTitle(): CharSequence? = meta.showSeriesEpisode()?.episode

        override fun getSubtitle(): CharSequence? = meta.showSeriesEpisode()?.show
    }

    /**
     * Wraps the on-air metas so that onAirMetadata can return a TrackInfo, which
     * buildRadioPlayback then unwraps through getMetas.
     */
    private data class OnAirMeta(private val meta: Collection<Meta>) : PlayerManagement.TrackInfo {
        override fun getMetas(): Collection<Meta> = meta

        override fun getArtwork(): Artwork? = meta.artwork()

        override fun getTitle(): CharSequence? = meta.showSeriesEpisode()?.episode

        override fun getSubtitle(): CharSequence? = meta.showSeriesEpisode()?.show
    }

    /**
     * Title, subtitle and artwork are read from the metas: the episode and show of the
     * ShowSeriesEpisode meta, and the artwork meta.
     */
    private fun Collection<Meta>?.artwork(): Artwork? = this?.filterIsInstance<Artwork>()?.lastOrNull()

    /**
     * Returns null when the collection is null or holds no such entry, and when there are several,
     * the last one wins.
     */
    private fun Collection<Meta>?.showSeriesEpisode(): Payload.ShowSeriesEpisode? =
        this?.filterIsInstance<Payload.ShowSeriesEpisode>()?.lastOrNull()

    /**
     * The constructor takes max before min, so a caller passing (level, min, max) would swap the
     * range.
     */
    data class VolumeLevel(
        private val level: Int,
        private val max: Int,
        private val min: Int
    ) : PlayerManagement.VolumeRange {
        override fun getCurrentVolume(): Int = level

        override fun getMinVolume(): Int = min

        override fun getMaxVolume(): Int = max
    }

    data class NetworkState(
        val wifi: Boolean,
        val ethernet: Boolean,
        val cellular: Boolean
    ) : PlayerManagement.Availability {
        /**
         * Online as soon as any one of the three transports is reported up.
         */
        override fun isOnline(): Boolean = cellular || wifi || ethernet
    }

    @JvmStatic
    fun buildPodcastPlayback(
        episode: ContentItem.Episode?,
        dominantColor: Int,
        context: Context?
    ): PlayerManagement.TrackItem? {
        // A null episode yields null and builds nothing.
        return episode?.let {
            // listOfNotNull drops the PendingOpen entry when no Context is given, so the track
            // then has no tap action.
            PodcastPlaybackModel(
                playbackLink = it.spl,
                id = it.id,
                isOnline = it.isOnline,
                meta = listOfNotNull<Meta>(
                    Payload.ShowSeriesEpisode(it.name, it.originTag.name, null),
                    liveOptions.withColor(dominantColor),
                    MediaTag.AUDIO,
                    emptyTrack(
                        String.format("%s - %s", it.name, it.originTag.name),
                        it.dotId.toString(),
                        it.duration
                    ),
                    context?.let { ctx ->
                        val intent = Intent(ctx, MainActivity::class.java)
                            .putExtra(MainActivity.PENDING_OPEN_KEY, true)
                        // FLAG_UPDATE_CURRENT makes a later PendingIntent with request code 1
                        // replace this intent's extras, and FLAG_IMMUTABLE keeps the receiver from
                        // changing them.
                        Payload.PendingOpen(
                            PendingIntent.getActivity(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                        )
                    }
                )
            )
        }
    }

    @JvmStatic
    fun buildRadioPlayback(
        radioLink: ContentItem.RadioLink?,
        onAirItem: ContentItem.OnAir?,
        dominantColor: Int,
        context: Context?
    ): PlayerManagement.TrackItem? {
        // Both the link and the on-air item are needed, and a missing one gives no track.
        return if (radioLink == null || onAirItem == null) {
            null
        } else {
            // onAirMetadata returns an OnAirMeta, whose metas are never null, so this block runs
            // whenever both inputs are present.
            onAirItem.onAirMetadata(dominantColor).getMetas()?.let { trackInfo ->
                val analyticsStream = onAirItemMapper(onAirItem)
                // Request code 2, not the podcast intent's 1, so this one does not replace the
                // podcast intent's extras and clear its PENDING_OPEN_KEY.
                val pendingOpen = context?.let { ctx ->
                    Payload.PendingOpen(
                        PendingIntent.getActivity(
                            ctx,
                            2,
                            Intent(ctx, MainActivity::class.java),
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                        )
                    )
                }
                // The on-air metas come first, and nothing appended after them is an artwork or
                // ShowSeriesEpisode, so the lastOrNull lookups still find the on-air values.
                val metas = listOfNotNull<Meta>(
                    *trackInfo.toTypedArray(),
                    MediaTag.LIVE,
                    MediaTag.AUDIO,
                    analyticsStream,
                    pendingOpen
                )
                RadioPlaybackModel(radioLink.link, metas)
            }
        }
    }

    @JvmStatic
    fun ContentItem.OnAir.onAirMetadata(dominantColor: Int): PlayerManagement.TrackInfo {
        val song = this.song
        val speaker = this.speaker
        val programme = this.programme
        // A playing song fills the first two positions with its title and artist, and with no song
        // the first is null and the second falls back to the programme title.
        val showMain = song?.title
        val showSubtitle = song?.artist ?: programme?.title
        // The third position prefers the speaker's title, so speaker "S" and programme "P" give
        // "S".
        val programTitle = speaker?.title ?: programme?.title
        val speakerArtwork = this.speaker?.artwork()
        return OnAirMeta(
            listOfNotNull<Meta>(
                Payload.ShowSeriesEpisode(showMain, showSubtitle, programTitle),
                speakerArtwork,
                // The dominant color is only used when there is no speaker artwork.
                defaultOptions.withColor(
                    if (speakerArtwork == null) {
                        // Artwork takes priority, and the colour becomes 0 whenever a speaker
                        // image exists.
                        dominantColor
                    } else {
                        0
                    }
                ),
                onAirItemMapper(this)
            )
        )
    }

    /**
     * The request matches any network that uses one of these transports, and nothing is registered
     * if the service is not a ConnectivityManager.
     */
    @JvmStatic
    fun Context.registerNetworkCallback(callback: ConnectivityManager.NetworkCallback) {
        (getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.registerNetworkCallback(
            NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)
                .build(),
            callback
        )
    }

    @JvmStatic
    fun buildSubtitle(speaker: ContentItem.Speaker?, programme: ContentItem.Programme?): CharSequence {
        val builder = StringBuilder()
        // The separator is added only after a speaker title: speaker "S" with programme "P" gives
        // "S - P", and with no speaker it gives just "P".
        speaker?.title?.let { builder.append(it) }
        (if (builder.isNotEmpty()) " - " else null)?.let { builder.append(it) }
        programme?.title?.let { builder.append(it) }
        return builder
    }

    @JvmStatic
    fun Context.bindManagementService(conn: ServiceConnection) {
        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while this binding
        // lasts.
        bindService(Intent(this, MngService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    // The form that the Kotlin callers use.
    @JvmName("bindManagementServiceTo")
    fun bindManagementService(context: Context, conn: ServiceConnection) = context.bindManagementService(conn)

    /**
     * Null when the system service is not an AudioManager.
     */
    @JvmStatic
    val Context.audioManager: AudioManager?
        get() = getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    // The form that the Kotlin callers use.
    @JvmName("audioManagerOf")
    fun getAudioManager(context: Context): AudioManager? = context.audioManager

    // Formats as hh:mm:ss and drops a zero hour part.
    @JvmStatic
    fun formatDuration(millis: Long): String =
        "%02d:%02d:%02d".format(
            millis / TimeUnit.HOURS.toMillis(1),
            millis / TimeUnit.MINUTES.toMillis(1) - millis / TimeUnit.HOURS.toMillis(1) * 60,
            TimeUnit.MILLISECONDS.toSeconds(millis % TimeUnit.MINUTES.toMillis(1))
        ).removePrefix("00:")

    /**
     * The caller sees only the Availability interface, not the NetworkState data class.
     */
    @JvmStatic
    fun networkState(wifi: Boolean, ethernet: Boolean, cellular: Boolean): PlayerManagement.Availability =
        NetworkState(wifi, ethernet, cellular)
}
