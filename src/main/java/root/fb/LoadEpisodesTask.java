package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import root.storage.DatabaseUtilKt;
import root.parse.ContentItem;
import kotlin.Pair;
import kotlin.Unit;

/**
 * Loads the stored episodes for a key and publishes them to the service as content models.
 */
public final class LoadEpisodesTask<V> implements Callable {
    public final MngService.SavedEpisodesSource service;
    public final Pair requestKey;

    public LoadEpisodesTask(MngService.SavedEpisodesSource service, Pair requestKey) {
        this.service = service;
        this.requestKey = requestKey;
    }

    @Override
    public Object call() {
        RadioDatabase databaseRef = this.service.database;
        Unit unused = null;
        if (databaseRef != null) {
            RadioDatabase.RadioDao dbLookup = databaseRef.getDao();
            if (dbLookup != null) {
                // Only the first element of the key pair is used as the lookup key.
                List localProjection = dbLookup.getEpisodes((String) this.requestKey.getFirst());
                if (localProjection != null) {
                    DatabaseUtilKt databaseFacade = DatabaseUtilKt.instance;
                    ArrayList listConverter = new ArrayList();
                    Iterator it = localProjection.iterator();
                    while (it.hasNext()) {
                        RadioDatabase.Episode episodeModel = (RadioDatabase.Episode) it.next();
                        ContentItem.Episode converted = null;
                        // Rows that convert to null are dropped, so 5 rows with one unconvertible
                        // publish 4 items.
                        ContentItem.Episode converted2 = DatabaseUtilKt.entityToModel(episodeModel);
                        if (converted2 != null) {
                            converted = converted2;
                        }
                        if (converted != null) {
                            listConverter.add(converted);
                        }
                    }
                    // An empty query result still publishes an empty list.
                    this.service.setValue(listConverter);
                    unused = Unit.INSTANCE;
                }
            }
        }
        return unused;
    }
}
