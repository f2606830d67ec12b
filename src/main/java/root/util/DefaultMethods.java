package root.util;

import java.util.ArrayList;
import java.util.Map;

import cz.obrirel.radio.db.RadioDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import root.fb.EntryDispatcher;
import root.fb.PlayerManagement;
import root.network.GraphqlQuery;
import root.parse.ContentItem;
import root.playback.PlaybackModels;

/**
 * The bodies of PlayerManagement.Observable's default methods, which the holders in MngService that
 * override them call too; beside them, the bodies of the default steps that the database layer and
 * the GraphQL requests share.
 */
public final class DefaultMethods {

    /**
     * The JSON body of a GraphQL request: its query and its variables.
     */
    public static String buildRequestBody(GraphqlQuery query) throws JSONException {
        return new JSONObject().put("query", query.getQuery()).put("variables", query.getVariables()).toString();
    }

    /**
     * Stores the episode's podcast and the episode itself, with state 1 (no download yet),
     * before its download starts. The DAO runs it in one transaction.
     */
    public static void insertEpisodeForDownload(RadioDatabase.RadioDao dao, ContentItem.Episode episode) {
        dao.insertPodcast(new RadioDatabase.Podcast(episode.originTag.id, episode.originTag.name));
        dao.insertEpisode(new RadioDatabase.Episode(episode.id, episode.name, episode.spl, episode.originTag.id,
                episode.originTag.name, episode.dotId, episode.duration, 1, episode.epoch));
    }

    /**
     * Stores the value, then posts it to every observer on the main thread, because values come
     * from HTTP and database threads while observers touch views.
     */
    public static <DATA> void setValue(PlayerManagement.Observable<DATA> observable, DATA data) {
        observable.getValue().set(data);
        for (Map.Entry<Function1<DATA, Unit>, Object> entry : new ArrayList<>(observable.getObservers().entrySet())) {
            PlaybackModels.mainHandler.post(new EntryDispatcher(entry, data));
        }
    }

    /**
     * A new observer hears the current value at once.
     */
    @SuppressWarnings("unchecked")
    public static <DATA> void addObserver(PlayerManagement.Observable<DATA> observable, Function1<? super DATA, Unit> observer) {
        observable.getObservers().put((Function1<DATA, Unit>) observer, null);
        observer.invoke(observable.getValue().get());
    }

    public static <DATA> void removeObserver(PlayerManagement.Observable<DATA> observable, Function1<? super DATA, Unit> observer) {
        observable.getObservers().remove(observer);
    }
}
