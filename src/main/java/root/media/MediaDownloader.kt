package root.media

import android.content.Context
import android.net.Uri
import java.io.IOException
import java.lang.ref.WeakReference

public object MediaDownloader {

    /**
     * Type 3 queues a request for the link directly. Type 2 prepares a helper and builds the
     * request in its callback. Type 1 resolves the link on executor. Any other type throws.
     */
    public fun download(context: Context, media: Media, vararg mediaTracks: MediaTrack) {
        val mediaType = media.mediaType
        when (mediaType) {
            3 -> {

                // The link serves as the id when the media has none.
                val mediaId = media.id ?: media.mediaLink

                val downloadRequest = root.h5.x(
                    mediaId,
                    Uri.parse(media.mediaLink),
                    media.mimeType,
                    root.f8.q.v(),
                    null,
                    null,
                    null
                )
                root.h5.y.l(
                    context, downloadServiceClass, downloadRequest, true
                )

            }
            2 -> {
                val mediaItem = mediaItemProvider.invoke(media)
                val factory = root.f4.m0(context)
                val downloadHelper = root.h5.t.b(
                    context, mediaItem, factory, root.c6.d.c().apply {
                        this.a = getSimpleCache(context)
                        this.f = getHttpDataSourceFactory(context)
                    }
                )
                downloadHelper.i(DownloadHelperCallback(context, media, mediaTracks))
            }
            1 -> {
                val task = DownloadTask(
                    root.hb.d.a(media.mediaLink),
                    DownloadCallback(context, media, mediaTracks),
                    media.metas ?: ArrayList()
                )
                executor.submit(task)
            }
            else -> {
                throw IllegalArgumentException("Unknown media type.")
            }
        }
    }

    /**
     * Holds the context weakly so a pending preparation does not keep it alive.
     */
    public class DownloadHelperCallback constructor(
        context: Context,
        public val media: Media,
        public val mediaTracks: Array<out MediaTrack>
    ) : root.h5.t.a {

        public val contextRef = WeakReference(context)

        public override fun a(helper: root.h5.t, e: IOException) {
            TODO("Not yet implemented")
        }

        public override fun b(helper: root.h5.t) {
            // If the context was collected, no download is started.
            val context = contextRef.get() ?: return

            val languages = ArrayList<String>()

            // Languages come only from LanguageMeta tracks. With none, no language selection is
            // added.
            val languageMetas = mediaTracks.filterIsInstance(LanguageMeta::class.java)
            if (languageMetas.isNotEmpty()) {
                for (languageMeta in languageMetas) {
                    languageMeta.language?.let { languages.add(it) }
                }
                val languageArray = languages.toTypedArray().copyOf()
                // Per period: disable renderers whose type is not 1, then add one selection per language
                root.v1.t.z(helper.g)
                // Each language adds its own selection for every period.
                for (periodIndex in 0 until helper.k.size) {
                    val parameters = root.h5.t.n.a()
                    val mappedTrackInfo = helper.k[periodIndex]
                    for (rendererIndex in 0 until mappedTrackInfo.a) {
                        if (mappedTrackInfo.b[rendererIndex] != 1 && !parameters.I.get(rendererIndex)) {
                            parameters.I.put(rendererIndex, true)
                        }
                    }
                    for (language in languageArray) {
                        if (language == null) {
                            parameters.a()
                        } else {
                            parameters.a(language)
                        }
                        helper.a(periodIndex, parameters.c())
                    }
                }
            }

            val videoMetas = mediaTracks.filterIsInstance(VideoMeta::class.java).sortedWith(HeightComparator())
            if (videoMetas.isNotEmpty()) {
                // Without helper.b no period is processed, so requested video heights are ignored.
                val periodCount = if (helper.b == null) 0 else {
                    root.v1.t.z(helper.g)
                    helper.j.size
                }
                for (periodIndex in 0 until periodCount) {

                    val parameters = root.z5.f.e(context)
                    root.v1.t.z(helper.g)
                    val mappedTrackInfo = helper.k[periodIndex]
                    var changed = false
                    // Fix the video size to each format whose height matches a requested track
                    for (rendererIndex in 0 until mappedTrackInfo.a) {
                        if (mappedTrackInfo.b[rendererIndex] != 2) {
                            continue
                        }
                        val group = mappedTrackInfo.c[rendererIndex]
                        for (groupIndex in 0 until group.f) {
                            val trackGroupInfo = group.g[groupIndex]
                            for (trackIndex in 0 until trackGroupInfo.f) {
                                for (videoMeta in videoMetas) {
                                    val format = trackGroupInfo.g[trackIndex]
                                    // Each match drops the renderer's existing overrides and
                                    // overwrites both size pairs. The last matching track in
                                    // renderer, group and track order therefore decides the size.
                                    if (videoMeta.height == format.w) {
                                        val overrides = parameters.H.get(rendererIndex)
                                        if (overrides != null && overrides.isNotEmpty()) parameters.H.remove(
                                            rendererIndex
                                        )
                                        parameters.k = format.v
                                        parameters.l = format.w
                                        parameters.g = format.v
                                        parameters.h = format.w
                                        changed = true
                                    }
                                }
                            }
                        }
                    }
                    // Periods with no matching height keep their existing selections.
                    if (changed) {
                        // Drop the period's current selections before adding the new one
                        root.v1.t.z(helper.g)
                        for (rendererIndex in 0 until helper.d_4.size) {
                            helper.l[periodIndex][rendererIndex].clear()
                        }
                        helper.a(periodIndex, parameters.c())
                    }
                }
            }

            var data: ByteArray? = null
            // Uses the last TitleMeta. That is "prefix - title" when both are set and the title
            // alone otherwise, encoded as UTF-8. data stays null without a title.
            media.metas?.filterIsInstance(TitleMeta::class.java)?.lastOrNull()?.let { titleMeta ->
                (titleMeta.prefix?.let { prefix -> titleMeta.title?.let { "$prefix - $it" } }
                    ?: titleMeta.title)?.toByteArray()?.let { it ->
                    data = it
                }
            }

            val mediaId = media.id
                ?: media.mediaLink

            // Build the request from the helper's current track selections
            val playbackProperties = helper.a
            val uri = playbackProperties.a
            val mimeType = playbackProperties.b
            val keySetId = playbackProperties.c?.a()
            val customCacheKey = helper.a.f
            val downloadRequest = if (helper.b == null) {
                root.h5.x(mediaId, uri, mimeType, root.f8.m0.j as List<root.h5.f0>, keySetId, customCacheKey, data)
            } else {
                root.v1.t.z(helper.g)
                val streamKeys = ArrayList<root.h5.f0>()
                val selections = ArrayList<root.z5.h>()
                // selections is cleared per period, so each period's stream keys come only from
                // its own renderers.
                for (periodIndex in 0 until helper.l.size) {
                    selections.clear()
                    for (rendererIndex in 0 until helper.l[periodIndex].size) {
                        selections.addAll(helper.l[periodIndex][rendererIndex])
                    }
                    streamKeys.addAll(helper.i.n[periodIndex].o(selections))
                }
                root.h5.x(mediaId, uri, mimeType, streamKeys, keySetId, customCacheKey, data)
            }
            root.h5.y.l(
                context, downloadServiceClass, downloadRequest, true
            )
        }

        /**
         * Sorts ascending by height. Any element that is not a VideoMeta throws
         * ClassCastException.
         */
        class HeightComparator<T> : Comparator<T> {
            override fun compare(a: T, b: T): Int = compareValues((a as VideoMeta).height, (b as VideoMeta).height)
        }
    }

}
