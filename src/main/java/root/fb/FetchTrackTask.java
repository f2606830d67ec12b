/*
 * Finds the stored episode that matches a track's id and hands it to PlayTrackTask on the main
 * thread. If the controller has no database, the database has no dao, or no row matches, the
 * episode passed on is null, so the follow-up task must handle a missing episode.
 */
package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.Collection;
import java.util.concurrent.Callable;

import root.storage.DatabaseUtil;
import root.parse.ContentItem;
import root.playback.PlaybackModels;

public final class FetchTrackTask<V> implements Callable {
    public final MngService.PlaybackController controller;
    public final PlayerManagement.TrackItem track;
    public final Collection metas;

    public FetchTrackTask(MngService.PlaybackController controller, PlayerManagement.TrackItem track, Collection metas) {
        this.controller = controller;
        this.track = track;
        this.metas = metas;
    }

    /**
     * The lookup runs in this call, and the result is handed to PlayTrackTask on the main handler.
     */
    @Override
    public Object call() {
        RadioDatabase databaseRef = this.controller.database;
        ContentItem.Episode episode = null;
        RadioDatabase.RadioDao dao = databaseRef != null ? databaseRef.getDao() : null;
        if (dao != null) {
            RadioDatabase.Episode model = dao.getEpisode(this.track.getId());
            episode = model != null ? DatabaseUtil.fromEntity(model) : null;
        }
        // Returns the boolean from Handler.post, which is true when the task was queued, not the
        // playback outcome.
        return PlaybackModels.mainHandler.post(new PlayTrackTask(this, episode));
    }
}
