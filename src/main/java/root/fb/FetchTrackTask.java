package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.Collection;
import java.util.concurrent.Callable;

import root.storage.DatabaseUtilKt;
import root.parse.ContentItem;
import root.playback.PlaybackModels;

public final class FetchTrackTask<V> implements Callable {
    public final MngService.PlaybackController service;
    public final PlayerManagement.TrackItem info;
    public final Collection subscribers;

    public FetchTrackTask(MngService.PlaybackController service, PlayerManagement.TrackItem info, Collection subscribers) {
        this.service = service;
        this.info = info;
        this.subscribers = subscribers;
    }

    /**
     * The lookup runs in this call, and the result is handed to PlayTrackTask on the main handler.
     */
    @Override
    public Object call() {
        RadioDatabase databaseRef = this.service.database;
        ContentItem.Episode episode = null;
        // Without a database or DAO, the episode stays null and the event is still posted.
        RadioDatabase.RadioDao dbLookup = databaseRef != null ? databaseRef.getDao() : null;
        if (dbLookup != null) {
            RadioDatabase.Episode model = dbLookup.getEpisode(this.info.getId());
            episode = model != null ? DatabaseUtilKt.episodeToModel(model) : null;
        }
        // Posts even when no row matches the id, passing null. Returns the post call's result, not
        // the episode.
        return PlaybackModels.mainHandler.post(new PlayTrackTask(this, episode));
    }
}
