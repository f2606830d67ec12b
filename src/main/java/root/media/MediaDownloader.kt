/*
 * Starts downloads of a Media value through the ExoPlayer download service, choosing the route by
 * media type. Type 3 sends a plain request for the link. Type 2 turns the media into a MediaItem
 * and prepares a DownloadHelper over a cache-backed data source. Type 1 first parses the link and
 * resolves it on the executor through DownloadTask, whose DownloadCallback then takes the type-2
 * route with the resolved item. Each helper route ends in DownloadHelperCallback. It narrows the
 * helper's track selections to the requested languages and video heights, attaches the title as
 * request data, releases the helper and sends the request.
 */
package root.media

import android.content.Context
import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.offline.DownloadHelper
import com.google.android.exoplayer2.offline.DownloadRequest
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import java.io.IOException
import java.lang.ref.WeakReference

public object MediaDownloader {

    @JvmStatic
    public fun download(context: Context, media: Media, vararg mediaTracks: MediaTrack) {
        val mediaType = media.mediaType
        when (mediaType) {
            3 -> {

                // With no id, the link itself becomes the download id.
                val mediaId = media.id ?: media.mediaLink

                val downloadRequest = DownloadRequest.Builder(mediaId, Uri.parse(media.mediaLink))
                    .setMimeType(media.mimeType)
                    .build()
                // The last argument asks the service to start in the foreground.
                DownloadService.sendAddDownload(
                    context, downloadServiceClass, downloadRequest, true
                )

            }
            2 -> {
                val mediaItem = mediaItemProvider.invoke(media)
                val factory = DefaultRenderersFactory(context)
                val downloadHelper = DownloadHelper.forMediaItem(
                    context, mediaItem, factory, CacheDataSource.Factory().apply {
                        setCache(getSimpleCache(context))
                        setUpstreamDataSourceFactory(getHttpDataSourceFactory(context))
                    }
                )
                // Preparation is asynchronous; the callback receives the prepared helper or the
                // error.
                downloadHelper.prepare(DownloadHelperCallback(context, media, mediaTracks))
            }
            1 -> {
                val task = DownloadTask(
                    root.hb.MediaLinkParser.parse(media.mediaLink),
                    DownloadCallback(context, media, mediaTracks),
                    media.metas ?: ArrayList()
                )
                // The task runs off the caller's thread; its callback carries on from there.
                executor.submit(task)
            }
            else -> {
                // Any type other than 1, 2 or 3 is rejected here.
                throw IllegalArgumentException("Unknown media type.")
            }
        }
    }

    /**
     * Gets the item that the link resolved to and downloads it as type 2 does, under the media's
     * id and titles.
     */
    public class DownloadCallback constructor(
        public val context: Context,
        public val media: Media,
        public val mediaTracks: Array<out MediaTrack>
    ) : (MediaItem) -> Unit {
        public override fun invoke(mediaItem: MediaItem) {
            DownloadHelper.forMediaItem(
                context, mediaItem, DefaultRenderersFactory(context), CacheDataSource.Factory().apply {
                    setCache(getSimpleCache(context))
                    setUpstreamDataSourceFactory(getHttpDataSourceFactory(context))
                }
            ).prepare(DownloadHelperCallback(context, media, mediaTracks))
        }
    }

    public class DownloadHelperCallback constructor(
        context: Context,
        public val media: Media,
        public val mediaTracks: Array<out MediaTrack>
    ) : DownloadHelper.Callback {

        /**
         * Held weakly so a pending preparation does not keep the context alive; onPrepared gives
         * up if it has been collected.
         */
        public val contextRef = WeakReference(context)

        public override fun onPrepareError(helper: DownloadHelper, e: IOException) {
            // The helper is released on failure, and no request is sent.
            helper.release()
        }

        public override fun onPrepared(helper: DownloadHelper) {
            val context = contextRef.get() ?: return

            val languages = ArrayList<String>()

            // Only tracks that are LanguageMeta count; entries with a null language are skipped
            // below.
            val languageMetas = mediaTracks.filterIsInstance(LanguageMeta::class.java)
            if (languageMetas.isNotEmpty()) {
                for (languageMeta in languageMetas) {
                    languageMeta.language?.let { languages.add(it) }
                }
                val languageArray = languages.toTypedArray().copyOf()
                // Per period: disable renderers whose type is not 1, then add one selection per language
                helper.addAudioLanguagesToSelection(*languageArray)
            }

            // Sorted ascending by height; HeightComparator casts both operands to VideoMeta.
            val videoMetas = mediaTracks.filterIsInstance(VideoMeta::class.java).sortedWith(HeightComparator())
            if (videoMetas.isNotEmpty()) {
                val periodCount = helper.periodCount
                for (periodIndex in 0 until periodCount) {

                    // Each period starts from fresh parameters, which are built only if some
                    // format matches.
                    val parameters = DefaultTrackSelector.Parameters.Builder(context)
                    val mappedTrackInfo = helper.getMappedTrackInfo(periodIndex)
                    var changed = false
                    // Fix the video size to each format whose height matches a requested track
                    for (rendererIndex in 0 until mappedTrackInfo.rendererCount) {
                        if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_VIDEO) {
                            continue
                        }
                        val group = mappedTrackInfo.getTrackGroups(rendererIndex)
                        for (groupIndex in 0 until group.length) {
                            val trackGroupInfo = group.get(groupIndex)
                            for (trackIndex in 0 until trackGroupInfo.length) {
                                for (videoMeta in videoMetas) {
                                    // Every meta compares against the same format; a match
                                    // overwrites the size bounds, so the last matching format in
                                    // renderer, group and track order sets the final size.
                                    val format = trackGroupInfo.getFormat(trackIndex)
                                    if (videoMeta.height == format.height) {
                                        parameters.clearSelectionOverrides(rendererIndex)
                                        // Setting min and max to the same size pins it, e.g. a
                                        // 1280x720 format matching height 720 allows only
                                        // 1280x720.
                                        parameters.setMaxVideoSize(format.width, format.height)
                                        parameters.setMinVideoSize(format.width, format.height)
                                        changed = true
                                    }
                                }
                            }
                        }
                    }
                    // A period with no matching height keeps the selections it already has.
                    if (changed) {
                        // Drop the period's current selections before adding the new one
                        helper.clearTrackSelections(periodIndex)
                        helper.addTrackSelection(periodIndex, parameters.build())
                    }
                }
            }

            var data: ByteArray? = null
            // The last TitleMeta wins; with prefix "S1" and title "Pilot" the data is the UTF-8
            // bytes of "S1 - Pilot", with no prefix just the title, and with no title it stays
            // null.
            media.metas?.filterIsInstance(TitleMeta::class.java)?.lastOrNull()?.let { titleMeta ->
                (titleMeta.prefix?.let { prefix -> titleMeta.title?.let { "$prefix - $it" } }
                    ?: titleMeta.title)?.toByteArray()?.let { it ->
                    data = it
                }
            }

            val mediaId = media.id
                ?: media.mediaLink

            // Build the request from the helper's current track selections
            val downloadRequest = helper.getDownloadRequest(mediaId, data)
            // The request is already built, so the helper is released before the download is
            // queued.
            helper.release()
            DownloadService.sendAddDownload(
                context, downloadServiceClass, downloadRequest, true
            )
        }

        class HeightComparator<T> : Comparator<T> {
            /**
             * compareValues orders by height alone, so equal heights compare as equal.
             */
            override fun compare(a: T, b: T): Int = compareValues((a as VideoMeta).height, (b as VideoMeta).height)
        }
    }

}
