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
    val mainHandler = Handler(Looper.getMainLooper())
    val zeroFloat = BigInteger.ZERO.toFloat()
    val oneFloat = BigInteger.ONE.toFloat()
    val twoDouble = (BigInteger.ONE + BigInteger.ONE).toDouble()
    val zeroDouble = BigInteger.ZERO.toDouble()
    val oneSecondMillis = TimeUnit.SECONDS.toMillis(1)

    val czechLocale: Locale = Locale("cs", "CZ")
    /**
     * These formats always use the Czech locale, whatever the device locale is. DateFormat keeps
     * mutable state, so these shared instances should be used from one thread at a time.
     */
    val timeFormat: DateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, czechLocale)
    val dateFormat: DateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, czechLocale)
    val dateTimeFormat: DateFormat = SimpleDateFormat.getDateTimeInstance(
        SimpleDateFormat.LONG,
        SimpleDateFormat.MEDIUM,
        czechLocale
    )

    val defaultOptions = Payload.NotificationConfig(
        isFlipScreen = true,
        isBlurImage = false,
        isShuffle = false,
        isRepeatAll = false,
        isPipOnLeave = false
    )
    /**
     * This is the base configuration for podcast episodes, while defaultOptions is the base for
     * on-air radio metadata.
     */
    val liveOptions = Payload.NotificationConfig(
        isFlipScreen = true,
        isBlurImage = true,
        isShuffle = false,
        isRepeatAll = true,
        isPipOnLeave = true,
        isWrapContent = true
    )

    val videoItemMapper = { videoName: String ->
        emptyTrack().copy(podcastName = videoName)
    }
    /**
     * The on-air analytics name is the buildSubtitle text for the speaker and programme.
     */
    val onAirItemMapper = { onAir: ContentItem.OnAir ->
        videoItemMapper(
            buildSubtitle(onAir.speaker, onAir.programme).toString()
        )
    }

    fun emptyTrack(): Payload.Analytics.Item =
        Payload.Analytics.Item("", "", false, false, false, "", "", "SERVICE_ID", -1L, null)

    fun ContentItem.Speaker.artwork(): Artwork = Payload.ImageUrl("https://radio.example/$image")

    /**
     * The " - " separator appears only with a non-empty artist: "Artist - Title" or just "Title".
     */
    fun ContentItem.Song.songFormat(): CharSequence =
        StringBuilder()
            .append(artist)
            .append(if (!TextUtils.isEmpty(artist)) " - " else "")
            .append(title)

    private data class PodcastPlaybackModel(
        private val playbackLink: String,
        private val id: String?,
        val isOnline: Boolean,
        private val meta: Collection<Meta>?
    ) : PlayerManagement.TrackItem {
        override fun isAvailable(): Boolean = isOnline

        override fun getId(): String? = id

        override fun isFavorite(): Boolean = false

        override fun getLink(): String = playbackLink

        override fun getMetas(): Collection<Meta>? = meta
    }

    private data class RadioPlaybackModel(
        private val playbackLink: String,
        private val meta: Collection<Meta>?
    ) : PlayerManagement.TrackItem {
        /**
         * A radio stream is always available, has no id and is always a favorite.
         */
        override fun isAvailable(): Boolean = true

        override fun getId(): String? = null

        override fun isFavorite(): Boolean = true

        override fun getLink(): String = playbackLink

        override fun getMetas(): Collection<Meta>? = meta
    }

    private data class OnAirMeta(private val meta: Collection<Meta>) : PlayerManagement.TrackInfo {
        override fun getMetas(): Collection<Meta> = meta
    }

    data class VolumeLevel(
        private val level: Int,
        private val max: Int,
        private val min: Int
    ) : PlayerManagement.VolumeInfo {
        override fun getLevel(): Int = level

        override fun getMin(): Int = min

        override fun getMax(): Int = max
    }

    data class NetworkState(
        val wifi: Boolean,
        val ethernet: Boolean,
        val cellular: Boolean
    ) : PlayerManagement.NetworkInfo {
        /**
         * Any single transport counts as connected.
         */
        override fun isConnected(): Boolean = cellular || wifi || ethernet
    }

    fun buildPodcastPlayback(
        episode: ContentItem.Episode?,
        dominantColor: Int,
        context: Context?
    ): PlayerManagement.TrackItem? {
        // A null episode gives a null track item.
        return episode?.let {
            // Only the content intent can be null here, so without a context the other four metas
            // still appear.
            PodcastPlaybackModel(
                playbackLink = it.spl,
                id = it.id,
                isOnline = it.isOnline,
                meta = listOfNotNull<Meta>(
                    Payload.ShowSeriesEpisode(
                        title = it.name,
                        subtitle = it.originTag.title
                    ),
                    liveOptions.copy(
                        color = dominantColor
                    ),
                    MediaTag.AUDIO,
                    videoItemMapper(
                        String.format("%s - %s", it.name, it.originTag.title)
                    ).copy(
                        podcastId = it.dotId.toString(),
                        durationSec = it.duration
                    ),
                    context?.let { ctx ->
                        val intent = Intent(ctx, MainActivity::class.java)
                            .putExtra(MainActivity.PENDING_OPEN_KEY, true)
                        // Request code 1 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent
                        // and overwrites its extras with PENDING_OPEN_KEY = true.
                        Payload.ContentIntent(
                            PendingIntent.getActivity(ctx, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)
                        )
                    }
                )
            )
        }
    }

    fun buildRadioPlayback(
        radioLink: ContentItem.RadioLink?,
        onAirItem: ContentItem.OnAir?,
        dominantColor: Int,
        context: Context?
    ): PlayerManagement.TrackItem? {
        // Radio playback needs both the stream link and the on-air item; if either is missing the
        // result is null.
        return if (radioLink == null || onAirItem == null) {
            null
        } else {
            // onAirMetadata always returns an OnAirMeta with a non-null list, so this block runs
            // whenever both inputs are present.
            onAirItem.onAirMetadata(dominantColor).getMetas()?.let { trackInfo ->
                val analyticsStream = onAirItemMapper(onAirItem)
                // This uses the same component and request code 1 as the podcast intent, so
                // Android treats them as one PendingIntent. FLAG_UPDATE_CURRENT then replaces its
                // extras, and since this intent has none, PENDING_OPEN_KEY is cleared.
                val pendingOpen = context?.let { ctx ->
                    Payload.ContentIntent(
                        PendingIntent.getActivity(
                            ctx,
                            1,
                            Intent(ctx, MainActivity::class.java),
                            PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    )
                }
                // On-air metas come first, then the tags and the analytics item. pendingOpen is
                // dropped when there is no context.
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

    fun ContentItem.OnAir.onAirMetadata(dominantColor: Int): PlayerManagement.TrackInfo {
        val song = this.song
        val speaker = this.speaker
        val programme = this.programme
        val showMain = song?.title
        // Without a song artist, the subtitle falls back to the programme title, and then to null.
        val showSubtitle = song?.artist ?: programme?.title
        // The speaker title takes priority over the programme title.
        val programTitle = speaker?.title ?: programme?.title
        val speakerArtwork = this.speaker?.artwork()
        return OnAirMeta(
            listOfNotNull<Meta>(
                Payload.ShowSeriesEpisode(
                    title = showMain,
                    subtitle = showSubtitle,
                    programTitle = programTitle
                ),
                speakerArtwork,
                // The dominant color is only used when there is no speaker artwork.
                defaultOptions.copy(
                    color = if (speakerArtwork == null) {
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
     * Transport types in one request are alternatives, so the callback fires for cellular, Wi-Fi
     * or Ethernet networks. Nothing is registered if the service isn't a ConnectivityManager.
     */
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

    /**
     * Speaker "A" with programme "B" gives "A - B", and programme alone gives "B". A speaker alone
     * gives "A - ", because the separator is added whenever the speaker part is non-empty.
     */
    fun buildSubtitle(speaker: ContentItem.Speaker?, programme: ContentItem.Programme?): CharSequence {
        val builder = StringBuilder()
        speaker?.title?.let { builder.append(it) }
        (if (builder.isNotEmpty()) " - " else null)?.let { builder.append(it) }
        programme?.title?.let { builder.append(it) }
        return builder
    }

    fun Context.bindManagementService(conn: ServiceConnection) {
        // BIND_AUTO_CREATE starts the service if needed and keeps it alive while the binding
        // exists.
        bindService(Intent(this, MngService::class.java), conn, Context.BIND_AUTO_CREATE)
    }

    /**
     * This is null when the system service isn't an AudioManager.
     */
    val Context.audioManager: AudioManager?
        get() = getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    // Formats as hh:mm:ss and drops a zero hour part.
    fun formatTime(millis: Long): String =
        "%02d:%02d:%02d".format(
            millis / TimeUnit.HOURS.toMillis(1),
            millis / TimeUnit.MINUTES.toMillis(1) - millis / TimeUnit.HOURS.toMillis(1) * 60,
            TimeUnit.MILLISECONDS.toSeconds(millis % TimeUnit.MINUTES.toMillis(1))
        ).removePrefix("00:")

    fun networkState(wifi: Boolean, ethernet: Boolean, cellular: Boolean): PlayerManagement.NetworkInfo =
        NetworkState(wifi, ethernet, cellular)
}
