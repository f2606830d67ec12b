package root.fb;

import android.content.Context;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.List;
import java.util.concurrent.Callable;

import root.cc.Intrinsics;
import root.media.MediaMeta;
import root.media.PlaybackHelper;
import root.parse.ContentItem;
import root.h5.DownloadRequests;
import root.tb.Unit;
import root.x7.ResourceTint;

/**
 * Stores the episode's origin tag if none of its episodes are stored yet, then removes downloads
 * for the episode.
 */
public final class SaveItemTask<V> implements Callable {
    public final MngService.OfflineRepository service;
    public final ContentItem.Episode item;
    public final Context context;

    public SaveItemTask(MngService.OfflineRepository service, ContentItem.Episode item, Context context) {
        this.service = service;
        this.item = item;
        this.context = context;
    }

    @Override
    public Object call() {
        MngService.OfflineRepository m = null;
        m.requireDb(this.service).getDao().countEpisodes(this.item.id);
        List<RadioDatabase.Episode> localProjection = m.requireDb(this.service).getDao().getEpisodes(this.item.originTag.radioTagId);
        // Inserts the tag only when the stored list is empty. A null list skips the insert.
        if (localProjection != null && localProjection.isEmpty()) {
            this.service.insertOriginTag(this.context, this.item.originTag);
        }
        ContentItem.Episode episode = this.item;
        String str = episode.spl;
        String str2 = episode.id;
        MediaMeta[] playbackData = new MediaMeta[0];
        // Throws if the media link is null, before any download is removed.
        Intrinsics.checkNotNullParameter(str, "mediaLink");
        Intrinsics.checkNotNullParameter(playbackData, "metas");
        List metas = ResourceTint.toList(playbackData);
        Intrinsics.checkNotNullParameter(str, "mediaLink");
        Intrinsics.checkNotNullParameter(metas, "metas");
        Context context = this.context;
        Intrinsics.checkNotNullParameter(context, "context");
        // Downloads are removed under both the episode id and the media link, so an entry stored
        // under either key is cleared. The id may be null, the link may not.
        if (str2 != null) {
            DownloadRequests.removeDownload(context, PlaybackHelper.downloadServiceClass, str2, true);
        }
        DownloadRequests.removeDownload(context, PlaybackHelper.downloadServiceClass, str, true);
        return Unit.INSTANCE;
    }
}
