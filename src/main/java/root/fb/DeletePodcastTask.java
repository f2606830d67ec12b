/*
 * Deletes the podcast's stored row by id, then reloads the saved-podcasts source on the same
 * thread so it reflects the deletion. It returns Unit.
 */
package root.fb;

import cz.obrirel.radio.service2.MngService;

import java.util.concurrent.Callable;

import root.parse.ContentItem;
import kotlin.Unit;

public final class DeletePodcastTask<V> implements Callable {
    public final MngService.OfflineRepository service;
    public final ContentItem.Podcast podcast;

    public DeletePodcastTask(MngService.OfflineRepository service, ContentItem.Podcast podcast) {
        this.service = service;
        this.podcast = podcast;
    }

    @Override
    public Object call() {
        MngService.OfflineRepository.requireDb(this.service).getDao().deletePodcast(this.podcast.id);
        this.service.savedPodcasts.load();
        return Unit.INSTANCE;
    }
}
