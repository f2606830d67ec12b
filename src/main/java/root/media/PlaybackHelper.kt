@file:JvmName("PlaybackHelper")

package root.media

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.StandaloneDatabaseProvider
import com.google.android.exoplayer2.offline.DownloadService
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.google.android.exoplayer2.util.Util
import cz.obrirel.exo2.DownloadServiceExo2
import java.io.File
import root.spl.SplResolver
import root.video.model.SplErrorModel
import java.util.concurrent.ExecutorService

@JvmField
public val mainHandler: Handler = Handler(Looper.getMainLooper())

@JvmField
public val executor: ExecutorService = TaskRunner.executor

/**
 * The item keeps the media as its tag and the media id (the episode id a download is stored
 * under) as its id.
 */
@JvmField
public val mediaItemProvider: (Media) -> MediaItem = { media ->
    MediaItem.Builder().setUri(media.mediaLink).setMediaId(media.id ?: media.mediaLink).setMimeType(media.mimeType).setTag(media).build()
}

@JvmField
public val downloadServiceClass: Class<out DownloadService> = DownloadServiceExo2::class.java

public const val unsetTime: Long = -1L
public const val zeroMillis: Long = 0L
public const val oneValue: Long = 1L
public const val tickIntervalMillis: Long = 1000L / 6
public const val progressIntervalMillis: Long = 10_000L
public const val seekIncrementMs: Long = 10_000L

private var databaseProvider: DatabaseProvider? = null
private var cacheFolder: File? = null
private var simpleCache: SimpleCache? = null

/**
 * The database of the cache, shared by the download index and the download manager.
 */
@Synchronized
public fun getDatabaseProvider(context: Context): DatabaseProvider {
    getSimpleCache(context)
    return databaseProvider!!
}

/**
 * One cache for the process: the player, the downloader and the download service share it, as a
 * second SimpleCache on the same folder throws.
 */
@Synchronized
public fun getSimpleCache(context: Context): SimpleCache {
    val folder = File(context.filesDir, "exo2")
    if (simpleCache == null || folder != cacheFolder) {
        databaseProvider = StandaloneDatabaseProvider(context.applicationContext)
        simpleCache = SimpleCache(folder, NoOpCacheEvictor(), databaseProvider!!)
        cacheFolder = folder
    }
    return simpleCache!!
}

public fun getHttpDataSourceFactory(context: Context): DataSource.Factory =
    DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, context.packageName))

/**
 * Reads downloads from the cache and everything else from the network; playback writes nothing to
 * the cache, only downloads do.
 */
public fun getCacheDataSourceFactory(context: Context): DataSource.Factory =
    CacheDataSource.Factory().setCache(getSimpleCache(context)).setUpstreamDataSourceFactory(getHttpDataSourceFactory(context))
        .setCacheWriteDataSinkFactory(null).setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)

/**
 * Runs on the executor. The link is an SPL link: its document gives the stream (live) or the HLS
 * link (an episode), which is played with the metas attached, mapped and handed to onResult. A
 * document without a playable link goes to onError.
 */
public fun loadMedia(source: root.jb.MediaLink, mapper: (Media) -> MediaItem, onResult: (MediaItem) -> Unit, onError: ((Throwable) -> Unit)?, vararg metas: Meta) {
    SplResolver.resolve(source.link) { resolved ->
        val url = resolved.url
        if (url != null) onResult(mapper(MediaModel(2, url, null, *metas)))
        else onError?.invoke(IllegalStateException((resolved as? SplErrorModel)?.message ?: source.link))
    }
}
