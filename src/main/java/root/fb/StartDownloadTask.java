/*
 * A background task that records an episode for download and then asks the media downloader to
 * fetch it. The episode's link, its id and the caller's metadata travel together in one request.
 */
package root.fb;

import android.content.Context;

import cz.obrirel.radio.service2.MngService;

import java.util.Collection;
import java.util.concurrent.Callable;

import root.media.MediaDownloader;
import root.media.MediaModel;
import root.parse.ContentItem;
import kotlin.Unit;

public final class StartDownloadTask<V> implements Callable {
    public final MngService.OfflineRepository repository;
    public final ContentItem.Episode item;
    public final Collection metas;
    public final Context context;

    public StartDownloadTask(MngService.OfflineRepository repository, ContentItem.Episode item, Collection metas, Context context) {
        this.repository = repository;
        this.item = item;
        this.metas = metas;
        this.context = context;
    }

    /**
     * Stores the episode and its podcast before the download request goes out, so the download
     * starts only after the rows are stored.
     */
    @Override
    public Object call() {
        MngService.OfflineRepository.requireDb(this.repository).getDao().insertEpisodeForDownload(this.item);
        ContentItem.Episode episode = this.item;
        // The request combines the episode's media link and id with the metas collection given to
        // the constructor.
        MediaModel request = new MediaModel(1, episode.spl, episode.id, this.metas);
        MediaDownloader.download(this.context, request);
        return Unit.INSTANCE;
    }
}
