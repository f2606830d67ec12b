package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.concurrent.Callable;

/**
 * Same update as CountByKeyTask, setting state 2 for the key. Keep the two values in step if
 * either changes.
 */
public final class CountByKeyCopyTask<V> implements Callable {
    public final MngService.DownloadStateTracker service;
    public final String key;

    public CountByKeyCopyTask(MngService.DownloadStateTracker service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public Object call() {
        RadioDatabase databaseRef = this.service.database;
        if (databaseRef != null) {
            RadioDatabase.RadioDao dbLookup = databaseRef.getDao();
            if (dbLookup != null) {
                return dbLookup.updateEpisodeState(2, this.key);
            }
        }
        return null;
    }
}
