package root.http;

import org.json.JSONException;
import org.json.JSONObject;

import root.network.GraphqlQuery;

/**
 * GraphQL query of one page of the podcasts (direct tags) of a tag, from the cursor on (null: the
 * first page). The URL is the setting (system property) radio.graphql.url.
 */
public final class MetaListRequest implements GraphqlQuery {

    public final String tagId;
    public final String cursor;

    public MetaListRequest(String tagId, String cursor) {
        this.tagId = tagId;
        this.cursor = cursor;
    }

    @Override
    public String getQuery() {
        return "query podcasts($id: ID, $first: Int, $after: String) { tag(id: $id) { id "
                + "directTagsConnection(first: $first, after: $after) { totalCount "
                + "pageInfo { hasNextPage endCursor } edges { node { id name } } } } }";
    }

    @Override
    public JSONObject getVariables() throws JSONException {
        return new JSONObject().put("id", this.tagId).put("first", 20).put("after", this.cursor);
    }
}
