package root.util;

import cz.obrirel.radio.db.RadioDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import root.network.GraphqlQuery;
import root.parse.ContentItem;

/**
 * The bodies of the default steps that the database layer and the GraphQL requests share.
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
}
