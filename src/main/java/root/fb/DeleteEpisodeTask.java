/*
 * Deletes a stored episode in a background call and then cancels its downloads. The row delete
 * runs before the episode query, so the podcast's remaining list already excludes this episode.
 * After that, up to two removal requests go to the download service: one keyed by the episode id
 * and one keyed by the media link.
 */
package root.fb;

import android.content.Context;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.List;
import java.util.concurrent.Callable;

import com.google.android.exoplayer2.offline.DownloadService;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import root.media.Meta;
import root.media.PlaybackHelper;
import root.parse.ContentItem;

/**
 * Deletes the episode's row and, once its podcast has no stored episodes left, the podcast (through
 * deleteItem, which runs DeletePodcastTask), then removes downloads for the episode.
 */
public final class DeleteEpisodeTask<V> implements Callable {
    public final MngService.OfflineRepository service;
    public final ContentItem.Episode item;
    public final Context context;

    public DeleteEpisodeTask(MngService.OfflineRepository service, ContentItem.Episode item, Context context) {
        this.service = service;
        this.item = item;
        this.context = context;
    }

    @Override
    public Object call() {
        // Delete first. If the query ran before the delete, it would still count this episode, so
        // the podcast would never be dropped after its last episode.
        MngService.OfflineRepository.requireDb(this.service).getDao().deleteEpisode(this.item.id);
        List<RadioDatabase.Episode> storedEpisodes = MngService.OfflineRepository.requireDb(this.service).getDao().getEpisodes(this.item.originTag.id);
        // Removes the podcast only when its stored list is empty. A null list skips the removal.
        if (storedEpisodes != null && storedEpisodes.isEmpty()) {
            this.service.deleteItem(this.context, this.item.originTag);
        }
        ContentItem.Episode episode = this.item;
        String link = episode.spl;
        String id = episode.id;
        Meta[] playbackData = new Meta[0];
        Intrinsics.checkNotNullParameter(link, "mediaLink");
        Intrinsics.checkNotNullParameter(playbackData, "metas");
        List metas = ArraysKt.toList(playbackData);
        Intrinsics.checkNotNullParameter(link, "mediaLink");
        Intrinsics.checkNotNullParameter(metas, "metas");
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        // A null id skips the id-keyed removal, but the link-keyed request is still sent. The
        // trailing true asks the download service to run in the foreground.
        if (id != null) {
            DownloadService.sendRemoveDownload(context, PlaybackHelper.downloadServiceClass, id, true);
        }
        DownloadService.sendRemoveDownload(context, PlaybackHelper.downloadServiceClass, link, true);
        return Unit.INSTANCE;
    }
}
