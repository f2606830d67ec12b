package root.http;

import org.json.JSONException;
import org.json.JSONObject;

import root.network.GraphqlQuery;

/**
 * GraphQL query of one page of the episodes of a tag (podcast), from the cursor on (null: the
 * first page). The URL is the setting (system property) radio.graphql.url.
 */
public final class EpisodeRequest implements GraphqlQuery {

    public final String tagId;
    public final String cursor;

    public EpisodeRequest(String tagId, String cursor) {
        this.tagId = tagId;
        this.cursor = cursor;
    }

    @Override
    public String getQuery() {
        return "query episodes($id: ID, $first: Int, $after: String) { tag(id: $id) { id "
                + "allEpisodesConnection(first: $first, after: $after) { totalCount "
                + "pageInfo { hasNextPage endCursor } edges { node { id name spl downloadable dotId duration "
                + "originTag { id name } publishTime { timestamp } } } } } }";
    }

    @Override
    public JSONObject getVariables() throws JSONException {
        return new JSONObject().put("id", this.tagId).put("first", 20).put("after", this.cursor);
    }
}
