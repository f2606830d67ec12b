/*
 * Runs in a background call. It reads the episode rows stored under the request's podcast key,
 * converts each row to a content episode and sets the list on the source, which notifies its
 * observers. It returns Unit once the list is published. It returns null when the database, dao or
 * row list is missing, and in that case the source keeps its previous value.
 */
package root.fb;

import cz.obrirel.radio.db.RadioDatabase;
import cz.obrirel.radio.service2.MngService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import root.storage.DatabaseUtil;
import root.parse.ContentItem;
import kotlin.Pair;
import kotlin.Unit;

/**
 * Loads the stored episodes for a key and publishes them to the source as content models.
 */
public final class LoadEpisodesTask<V> implements Callable {
    public final MngService.SavedEpisodesSource source;
    public final Pair requestKey;

    public LoadEpisodesTask(MngService.SavedEpisodesSource source, Pair requestKey) {
        this.source = source;
        this.requestKey = requestKey;
    }

    @Override
    public Object call() {
        RadioDatabase databaseRef = this.source.database;
        Unit result = null;
        if (databaseRef != null) {
            RadioDatabase.RadioDao dao = databaseRef.getDao();
            if (dao != null) {
                // Only the first string of the pair is used as the key; the second element plays
                // no part in this lookup.
                List storedEpisodes = dao.getEpisodes((String) this.requestKey.getFirst());
                if (storedEpisodes != null) {
                    ArrayList episodes = new ArrayList();
                    Iterator it = storedEpisodes.iterator();
                    while (it.hasNext()) {
                        RadioDatabase.Episode episodeModel = (RadioDatabase.Episode) it.next();
                        ContentItem.Episode converted = null;
                        // Rows that convert to null are skipped, so the published list can be
                        // shorter than the stored one. For example, with three rows and one that
                        // fails to convert, two episodes are published.
                        ContentItem.Episode converted2 = DatabaseUtil.fromEntity(episodeModel);
                        if (converted2 != null) {
                            converted = converted2;
                        }
                        if (converted != null) {
                            episodes.add(converted);
                        }
                    }
                    this.source.setValue(episodes);
                    result = Unit.INSTANCE;
                }
            }
        }
        return result;
    }
}
