package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.concurrent.Callable;

/**
 * Counts the stored episodes for this key through the DAO.
 */
public final class FindByKeyTask<V> implements Callable {
    public final MngService.DownloadStateTracker service;
    public final String key;

    public FindByKeyTask(MngService.DownloadStateTracker service, String key) {
        this.service = service;
        this.key = key;
    }

    @Override
    public Object call() {
        RadioDatabase databaseRef = this.service.database;
        if (databaseRef != null) {
            RadioDatabase.RadioDao dbLookup = databaseRef.getDao();
            if (dbLookup != null) {
                return dbLookup.countEpisodes(this.key);
            }
        }
        return null;
    }
}
