package root.util;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import cz.obrirel.radio.db.RadioDatabase;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import root.fb.PlayerManagement;
import root.network.GraphqlQuery;
import root.parse.ContentItem;

/**
 * The Observable default methods in static form, for the holders in MngService that override
 * setValue, addObserver and removeObserver and call these with themselves. Each runs the
 * interface's default method on a view of the holder's value and observers, so the call does not
 * come back to the holder's override. Beside them, the bodies of the default steps that the
 * database layer and the GraphQL requests share.
 */
public final class ResourceTint {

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
    public static void deletePlayedEpisodes(RadioDatabase.RadioDao dao, ContentItem.Episode episode) {
        dao.insertPodcast(new RadioDatabase.Podcast(episode.originTag.id, episode.originTag.name));
        dao.insertEpisode(new RadioDatabase.Episode(episode.id, episode.name, episode.spl, episode.originTag.id,
                episode.originTag.name, episode.dotId, episode.duration, 1, episode.epoch));
    }

    public static <DATA> void setValue(PlayerManagement.Observable<DATA> holder, DATA value) {
        new Defaults<>(holder).setValue(value);
    }

    public static <DATA> void addObserver(PlayerManagement.Observable<DATA> holder,
            Function1<? super DATA, Unit> observer) {
        new Defaults<>(holder).addObserver(observer);
    }

    public static <DATA> void removeObserver(PlayerManagement.Observable<DATA> holder,
            Function1<? super DATA, Unit> observer) {
        new Defaults<>(holder).removeObserver(observer);
    }

    static final class Defaults<DATA> implements PlayerManagement.Observable<DATA> {
        final PlayerManagement.Observable<DATA> holder;

        Defaults(PlayerManagement.Observable<DATA> holder) {
            this.holder = holder;
        }

        @Override
        public AtomicReference<DATA> getValue() {
            return holder.getValue();
        }

        @Override
        public WeakHashMap<Function1<DATA, Unit>, Object> getObservers() {
            return holder.getObservers();
        }
    }
}
