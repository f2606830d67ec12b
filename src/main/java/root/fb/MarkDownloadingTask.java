/*
 * Writes download state 3 for the episode with this key through the service database's DAO and
 * returns the update call's result. When either the database or its DAO is null, nothing is
 * written and the task returns null.
 */
package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.concurrent.Callable;

/**
 * Sets the stored state of the episode with this key to 3, downloading.
 */
public final class MarkDownloadingTask<V> implements Callable {
    public final MngService.DownloadStateTracker service;
    public final String key;

    public MarkDownloadingTask(MngService.DownloadStateTracker service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public Object call() {
        // The database is read once into a local, so both checks and the update use the same
        // reference.
        RadioDatabase databaseRef = this.service.database;
        if (databaseRef != null) {
            RadioDatabase.RadioDao dbLookup = databaseRef.getDao();
            if (dbLookup != null) {
                return dbLookup.updateEpisodeState(3, this.key);
            }
        }
        return null;
    }
}
