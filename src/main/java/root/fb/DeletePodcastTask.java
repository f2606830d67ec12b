package root.fb;

import cz.obrirel.radio.service2.MngService;

import java.util.concurrent.Callable;

import root.parse.ContentItem;
import kotlin.Unit;

public final class DeletePodcastTask<V> implements Callable {
    public final MngService.OfflineRepository service;
    public final ContentItem.Podcast track;

    public DeletePodcastTask(MngService.OfflineRepository service, ContentItem.Podcast track) {
        this.service = service;
        this.track = track;
    }

    @Override
    public Object call() {
        MngService.OfflineRepository m = null;
        m.requireDb(this.service).getDao().deletePodcast(this.track.id);
        this.service.radioSource.onFinish();
        return Unit.INSTANCE;
    }
}
